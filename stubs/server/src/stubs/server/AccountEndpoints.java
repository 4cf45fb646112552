package stubs.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: the accounts it knows, sign-in (lk/api2/token) and the account data the
 * app's sync stores (lk/api2/get_data). A token is handed out for an account number and the md5 of
 * its password; get_data answers the tables of the account that token belongs to.
 */
public final class AccountEndpoints {
    /** A seeded account: its password and the rows of its tables, as JSON text per table. */
    static final class Account {
        final String number;
        final String password;
        final int orgId;
        final Map<String, String> tables = new LinkedHashMap<>();
        /** The account's own row (table account), as column → value. */
        final Map<String, Object> row = new LinkedHashMap<>();

        Account(String number, String password, int orgId) {
            this.number = number;
            this.password = password;
            this.orgId = orgId;
        }
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Issued tokens: key → account number. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static {
        seedAll();
    }

    /** The seeded accounts as they are when the server starts; every start begins from them. */
    static void seedAll() {
        ACCOUNTS.clear();
        TOKENS.clear();
        seed(new Account("100200300", "secret1", 1), "ул. Ленина, д. 1, кв. 5", "Иванов Иван Иванович", -1520.40, 2);
        seed(new Account("100200301", "secret2", 1), "пр. Мира, д. 12, кв. 40", "Петрова Анна Сергеевна", 830.15, 3);
    }

    static void seed(Account a, String address, String owner, double lastBalance, int rooms) {
        a.row.put("account_no", a.number);
        a.row.put("org_id", a.orgId);
        a.row.put("addr", address);
        a.row.put("shortaddr", address);
        a.row.put("email", "user" + a.number.substring(7) + "@mail.example");
        a.row.put("phone", "79001234567");
        a.row.put("owner_name", owner);
        a.row.put("person_name", owner);
        a.row.put("first_name", owner.split(" ")[1]);
        a.row.put("last_name", owner.split(" ")[0]);
        a.row.put("status", 0);
        a.row.put("type", 1);
        a.row.put("rooms", rooms);
        a.row.put("area", 20 + rooms * 18);
        a.tables.put("org", "[{\"org_id\":" + a.orgId + ",\"org_name\":\"Энергосбыт\",\"inn\":\"7700000001\",\"kpp\":\"770001001\",\"active\":1,\"chat_account\":\"\"}]");
        a.tables.put("provider", "[{\"org_id\":" + a.orgId + ",\"provider_id\":1,\"provider_name\":\"Энергосбыт\",\"main\":1}]");
        a.tables.put("service", "[{\"org_id\":" + a.orgId + ",\"provider_id\":1,\"service_id\":1,\"kod\":40,\"service_name\":\"Электроэнергия\",\"sort\":1}]");
        StringBuilder balance = new StringBuilder("[");
        String[] periods = {"2026-10-01", "2026-11-01", "2026-12-01"};
        for (int i = 0; i < periods.length; i++) {
            double end = i == periods.length - 1 ? lastBalance : lastBalance / 2;
            balance.append(i == 0 ? "" : ",").append("{\"org_id\":").append(a.orgId).append(",\"account_no\":\"").append(a.number)
                    .append("\",\"provider_id\":1,\"service_id\":1,\"period\":\"").append(periods[i])
                    .append("\",\"begin_balance\":0,\"accruals\":").append(Math.abs(end)).append(",\"receipts\":0,\"end_balance\":").append(end).append("}");
        }
        a.tables.put("balance", balance.append("]").toString());
        a.tables.put("tariff", "[{\"account_no\":\"" + a.number + "\",\"tariff_name\":\"Одноставочный\",\"tariff1\":6.43,\"tariff2\":0,\"sort\":1}]");
        ACCOUNTS.put(a.number, a);
    }

    /** Sets the account's balance in the last period, as the company's books would change it. */
    public static void setLastBalance(String number, double end) {
        Account a = ACCOUNTS.get(number);
        String balance = a.tables.get("balance");
        int last = balance.lastIndexOf("\"end_balance\":");
        a.tables.put("balance", balance.substring(0, last) + "\"end_balance\":" + end + "}]");
    }

    public static void register(StubServer server) {
        seedAll();
        server.on("token", AccountEndpoints::token);
        server.on("get_data", AccountEndpoints::getData);
    }

    /** account + hash (md5 of the password) → &lt;token&gt;, or &lt;message&gt; for a wrong pair. */
    static String token(Map<String, String> form) {
        Account account = ACCOUNTS.get(String.valueOf(form.get("account")).trim());
        if (account == null || !md5(account.password).equals(form.get("hash"))) {
            return "<response><code>1</code><message>Неверный номер лицевого счёта или пароль</message></response>";
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(key, account.number);
        String token = "login=" + account.number + "&password=" + md5(account.password) + "&key=" + key;
        return "<response><token>" + token.replace("&", "&amp;") + "</token></response>";
    }

    /** The account number a stored token stands for, or null when the server doesn't know it. */
    static String accountOf(String token) {
        if (token == null) return null;
        for (String pair : token.split("&")) {
            if (pair.startsWith("key=")) return TOKENS.get(pair.substring(4));
        }
        return null;
    }

    static String getData(Map<String, String> form) {
        String number = accountOf(form.get("token"));
        if (number == null) return "{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}";
        Account account = ACCOUNTS.get(number);
        StringBuilder tables = new StringBuilder("{\"account\":[" + json(account.row) + "]");
        for (Map.Entry<String, String> table : account.tables.entrySet()) {
            tables.append(",\"").append(table.getKey()).append("\":").append(table.getValue());
        }
        return "{\"result\":{\"account_no\":\"" + number + "\",\"last_version\":" + UpdateEndpoints.lastVersion
                + ",\"terms_changed\":" + TermsEndpoints.CHANGED_TERMS.contains(number) + ",\"tables\":" + tables.append("}") + "}}";
    }

    /** A flat JSON object of the values (numbers as numbers, the rest as text). */
    static String json(Map<String, Object> values) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append('"').append(value.getKey()).append("\":");
            Object v = value.getValue();
            out.append(v instanceof Number ? v.toString() : v == null ? "null" : "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return out.append('}').toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
