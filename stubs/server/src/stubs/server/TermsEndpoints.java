package stubs.server;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Part of the stub server: the gates the account page puts before an account. The user terms
 * (lk/api2/set_date_agreement: the account's user accepts them, optionally with a contact phone;
 * an account of status 1 or 5, which the app shows the terms gate for, is then of status 0), and
 * the password a session was opened with: once an account's password changes, the sync
 * (lk/api2/get_data) answers the sessions opened with the old one with code 6, for which the app
 * asks for the password again. When the company changes an account's terms, each sync says so
 * (terms_changed) until the user accepts them.
 */
public final class TermsEndpoints {
    /** Dates the user terms were accepted on: account number → date. */
    public static final Map<String, String> AGREED = new ConcurrentHashMap<>();
    /** Contact phones given with the acceptance: account number → phone. */
    public static final Map<String, String> PHONES = new ConcurrentHashMap<>();
    /** Accounts whose user terms changed since they were last accepted. */
    public static final Set<String> CHANGED_TERMS = ConcurrentHashMap.newKeySet();
    /** Accounts whose password this file changed: number → the account as it was. */
    static final Map<String, AccountEndpoints.Account> ORIGINALS = new ConcurrentHashMap<>();
    /** The seeded status and phone of each account, put back when a server starts. */
    static final Map<String, Object[]> SEEDED = new ConcurrentHashMap<>();

    static {
        for (AccountEndpoints.Account a : AccountEndpoints.ACCOUNTS.values()) {
            SEEDED.put(a.number, new Object[] {a.row.get("status"), a.row.get("phone")});
        }
    }

    public static void register(StubServer server) {
        // Each server starts from the seeded state.
        AccountEndpoints.ACCOUNTS.putAll(ORIGINALS);
        ORIGINALS.clear();
        for (Map.Entry<String, Object[]> seeded : SEEDED.entrySet()) {
            AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(seeded.getKey());
            a.row.put("status", seeded.getValue()[0]);
            a.row.put("phone", seeded.getValue()[1]);
        }
        AGREED.clear();
        CHANGED_TERMS.clear();
        PHONES.clear();
        server.on("set_date_agreement", TermsEndpoints::setDateAgreement);
        Function<Map<String, String>, String> getData = server.handler("get_data");
        server.on("get_data", form -> passwordChanged(form.get("token"))
                ? "{\"code\":\"6\",\"message\":\"Пароль лицевого счёта изменён\"}" : getData.apply(form));
    }

    /** Sets the account's status, as the company would to put a gate before it (1, 2, 3, 5). */
    public static void setStatus(String number, int status) {
        AccountEndpoints.ACCOUNTS.get(number).row.put("status", status);
    }

    public static Object status(String number) {
        return AccountEndpoints.ACCOUNTS.get(number).row.get("status");
    }

    /** Ends every session the server opened, as a server restart would. */
    public static void forgetSessions() {
        AccountEndpoints.TOKENS.clear();
    }

    /** Changes the account's password, as the user would from another device. */
    public static void setPassword(String number, String password) {
        AccountEndpoints.Account old = AccountEndpoints.ACCOUNTS.get(number);
        AccountEndpoints.Account renewed = new AccountEndpoints.Account(old.number, password, old.orgId);
        renewed.row.putAll(old.row);
        renewed.tables.putAll(old.tables);
        ORIGINALS.putIfAbsent(old.number, old);
        AccountEndpoints.ACCOUNTS.put(number, renewed);
    }

    /** True for a known session whose password hash is not the account's password now. */
    static boolean passwordChanged(String token) {
        String number = AccountEndpoints.accountOf(token);
        if (number == null) return false;
        String hash = "";
        for (String pair : token.split("&")) {
            if (pair.startsWith("password=")) hash = pair.substring(9);
        }
        return !AccountEndpoints.md5(AccountEndpoints.ACCOUNTS.get(number).password).equals(hash);
    }

    /**
     * token (+ phone) → &lt;result&gt;OK, the acceptance date stored and a status 1 or 5 cleared;
     * an unknown session, or a phone that is not 11 digits, is refused with a message.
     */
    static String setDateAgreement(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) {
            return "<response><code>5</code><message>Сессия устарела, войдите снова</message></response>";
        }
        AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(number);
        String phone = form.get("phone");
        if (phone != null) {
            String digits = phone.replaceAll("[^0-9]", "");
            if (digits.length() != 11) {
                return "<response><code>3</code><message>Неверный номер телефона</message></response>";
            }
            PHONES.put(number, digits);
            account.row.put("phone", digits);
        }
        AGREED.put(number, LocalDate.now().toString());
        CHANGED_TERMS.remove(number);
        Object status = account.row.get("status");
        if ("1".equals(String.valueOf(status)) || "5".equals(String.valueOf(status))) {
            account.row.put("status", 0);
        }
        return "<response><result>OK</result></response>";
    }
}
