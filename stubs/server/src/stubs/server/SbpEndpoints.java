package stubs.server;

/**
 * Stand-in for the SBP bank dictionary service (NSPK proxyapp/c2bmembers.json) that the SBP SDK's
 * QrApi loads from the sbp_server setting: a few banks with their app schemas. Logos are left
 * empty, so the picker shows each bank's letter placeholder. The same dictionary serves QR and
 * subscription links. Any method (GET included) gets it.
 */
public final class SbpEndpoints {
    /** The dictionary in the service's shape: {"version", "dictionary": [{bankName, logoURL, schema, package_name}]}. */
    public static final String DICTIONARY = "{\"version\":\"1.0\",\"dictionary\":["
            + bank("Сбербанк", "bank100000000111", "ru.sberbankmobile") + ","
            + bank("Т-Банк", "bank100000000004", "com.idamob.tinkoff.android") + ","
            + bank("Банк ВТБ", "bank110000000005", "ru.vtb24.mobilebanking.android") + ","
            + bank("Альфа-Банк", "bank100000000008", "ru.alfabank.mobile.android") + ","
            + bank("Райффайзенбанк", "bank100000000007", "ru.raiffeisennews")
            + "]}";

    private SbpEndpoints() {
    }

    private static String bank(String name, String schema, String packageName) {
        return "{\"bankName\":\"" + name + "\",\"logoURL\":\"\",\"schema\":\"" + schema
                + "\",\"package_name\":\"" + packageName + "\"}";
    }

    public static void register(StubServer server) {
        server.on("c2bmembers.json", form -> DICTIONARY);
    }
}
