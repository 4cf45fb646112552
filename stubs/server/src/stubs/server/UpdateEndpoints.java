package stubs.server;

import java.util.Map;
import java.util.function.Function;

/**
 * Part of the stub server: the oldest app version the server still serves. The app sends its
 * version with every sync (lk/api2/get_data: "version", or "hversion" on a device without Google
 * services; this build sends 233); while it is below the minimum, the sync answers code 14, for
 * which the app asks the user to update. The minimum starts at 0 (every version served) with each
 * server. Every sync also names the newest version in the store (last_version), 233 until a newer
 * one is released.
 */
public final class UpdateEndpoints {
    /** The oldest app version get_data answers with data. */
    static volatile int minVersion;
    /** The newest app version in the store. */
    static volatile int lastVersion;

    public static void register(StubServer server) {
        minVersion = 0;
        lastVersion = 233;
        Function<Map<String, String>, String> getData = server.handler("get_data");
        server.on("get_data", form -> outdated(form)
                ? "{\"code\":\"14\",\"message\":\"Версия приложения устарела, обновите приложение\"}"
                : getData.apply(form));
    }

    /** Sets the oldest version the server serves, as the company does when an old app must go. */
    public static void setMinVersion(int version) {
        minVersion = version;
    }

    /** A newer version goes to the store: each sync names it from now on. */
    public static void release(int version) {
        lastVersion = version;
    }

    static boolean outdated(Map<String, String> form) {
        String version = form.containsKey("version") ? form.get("version") : form.get("hversion");
        try {
            return Integer.parseInt(String.valueOf(version).trim()) < minVersion;
        } catch (NumberFormatException e) {
            return minVersion > 0;
        }
    }
}
