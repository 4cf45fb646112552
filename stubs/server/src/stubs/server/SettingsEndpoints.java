package stubs.server;

/**
 * Stand-in for the app's server: the settings it hands out with an account's data. get_data
 * answers a table "settings" (code, value); code 1055732044 with value "1" allows the app lock
 * (PIN and fingerprint) on the device, any other value or none turns it off. Both seeded
 * accounts allow it; {@link #allowAppLock} changes that for the next sync.
 */
public final class SettingsEndpoints {
    public static final String APP_LOCK = "1055732044";

    public static void register(StubServer server) {
        for (String account : AccountEndpoints.ACCOUNTS.keySet()) allowAppLock(account, true);
    }

    /** Whether the server allows the app lock for the account's device, from its next sync. */
    public static void allowAppLock(String account, boolean allowed) {
        AccountEndpoints.ACCOUNTS.get(account).tables.put("settings", "[{\"code\":\"" + APP_LOCK + "\",\"value\":\"" + (allowed ? "1" : "0") + "\"}]");
    }
}
