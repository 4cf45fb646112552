package stubs.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: what the account page shows besides the balance, and the payhub calls
 * behind cancelling an autopayment.
 *
 * Data the sync (get_data) sends, kept in the seeded accounts' tables: notifications (table
 * notification), the company's promo action with the account's code (promoaction, promocode) and
 * the account's autopayment (recurrent). The helpers below put them there, as the company's
 * systems would.
 *
 * Payhub: settings/ {token (the app's token for the account), account} hands out an authToken for
 * that account; delete_autopayment/ {authToken, account, db} cancels the account's autopayment,
 * so that the next sync sends no recurrent row. Replies are JSON {"error": bool, "type",
 * "details"} as the app reads them.
 */
public final class AccountExtrasEndpoints {
    /** Payhub auth tokens handed out: authToken → account number. */
    static final Map<String, String> PAYHUB_TOKENS = new ConcurrentHashMap<>();

    private AccountExtrasEndpoints() {
    }

    public static void register(StubServer server) {
        server.on("settings", AccountExtrasEndpoints::payhubSettings);
        server.on("delete_autopayment", AccountExtrasEndpoints::deleteAutopayment);
    }

    /** Adds a notification to the account's data: the next sync brings it to the app. */
    public static void addNotification(String number, String title, String body, String dateTime, String buttonUrl, String buttonName) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        String rows = a.tables.getOrDefault("notification", "[]");
        String row = "{\"account_no\":\"" + number + "\",\"title\":" + quote(title) + ",\"body\":" + quote(body)
                + ",\"date_time\":" + quote(dateTime) + ",\"button_url\":" + quote(buttonUrl) + ",\"button_name\":" + quote(buttonName)
                + ",\"image_url\":\"\"}";
        a.tables.put("notification", rows.equals("[]") ? "[" + row + "]" : rows.substring(0, rows.length() - 1) + "," + row + "]");
    }

    /** Starts a promo action of the account's company and gives the account its promo code. */
    public static void setPromo(String number, int promoId, String name, String begin, String end, String descr, String terms, String url, String code) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        a.tables.put("promoaction", "[{\"org_id\":" + a.orgId + ",\"promoaction_id\":" + promoId + ",\"name\":" + quote(name)
                + ",\"date_begin\":" + quote(begin) + ",\"date_end\":" + quote(end) + ",\"descr\":" + quote(descr)
                + ",\"terms\":" + quote(terms) + ",\"url\":" + quote(url) + "}]");
        a.tables.put("promocode", "[{\"account_no\":\"" + number + "\",\"org_id\":" + a.orgId + ",\"promoaction_id\":" + promoId
                + ",\"promocode\":" + quote(code) + "}]");
    }

    /** Sets up a card autopayment for the account. */
    public static void setAutopayment(String number, String cardMask, double amount, String nextDate) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        a.tables.put("recurrent", "[{\"account_no\":\"" + number + "\",\"email\":" + quote((String) a.row.get("email"))
                + ",\"next_date\":" + quote(nextDate) + ",\"phone\":" + quote((String) a.row.get("phone")) + ",\"card_mask\":" + quote(cardMask)
                + ",\"amount\":" + amount + ",\"autopay_id\":\"ap" + number + "\",\"autopay_day\":9}]");
    }

    /** Whether the account has an autopayment on the server. */
    public static boolean hasAutopayment(String number) {
        String rows = AccountEndpoints.ACCOUNTS.get(number).tables.get("recurrent");
        return rows != null && !rows.equals("[]");
    }

    /** Takes the notifications, promo action and autopayment off the account again. */
    public static void clear(String number) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        a.tables.remove("notification");
        a.tables.remove("promoaction");
        a.tables.remove("promocode");
        a.tables.remove("recurrent");
    }

    /** token + account → {"error":false,"token":authToken,"acq":true,"sbp":true}, or an error with details. */
    static String payhubSettings(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null || !number.equals(form.get("account"))) {
            return "{\"error\":true,\"type\":\"Unauthorized\",\"details\":\"Сессия устарела, войдите снова\"}";
        }
        String authToken = UUID.randomUUID().toString().replace("-", "");
        PAYHUB_TOKENS.put(authToken, number);
        return "{\"error\":false,\"token\":\"" + authToken + "\",\"acq\":true,\"sbp\":true}";
    }

    /** authToken + account + db (ches|bur|el) → {"error":false}, or an error with type and details. */
    static String deleteAutopayment(Map<String, String> form) {
        String number = PAYHUB_TOKENS.get(String.valueOf(form.get("authToken")));
        if (number == null || !number.equals(form.get("account"))) {
            return "{\"error\":true,\"type\":\"Unauthorized\",\"details\":\"Нет доступа к лицевому счёту\"}";
        }
        String db = String.valueOf(form.get("db"));
        if (!db.equals("ches") && !db.equals("bur") && !db.equals("el")) {
            return "{\"error\":true,\"type\":\"ValidationError\",\"details\":\"Неизвестная база: " + db + "\"}";
        }
        if (!hasAutopayment(number)) {
            return "{\"error\":true,\"type\":\"NotFound\",\"details\":\"Автоплатёж по лицевому счёту не подключён\"}";
        }
        AccountEndpoints.ACCOUNTS.get(number).tables.put("recurrent", "[]");
        return "{\"error\":false}";
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
