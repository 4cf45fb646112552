package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Part of the stub server: the sign-in helpers of the sign-in screen. Recover the login of an
 * account (lk/api2/get_login), find the accounts of a phone in a region (lk/api2/find_account),
 * reset a password (lk/api2/reset_password sends a confirmation code, lk/api2/check_confirm_code
 * checks it and sends a new password, with which the account then signs in), and the
 * new-contract page the sign-in screen opens in a browser (new_contract).
 *
 * What the server "sends" by e-mail or SMS is kept in {@link #OUTBOX}, so that a test reads the
 * code and the new password as the user would read them. The region (db) of an account follows
 * its org_id: 1 ches, 2 bur, 3 el.
 */
public final class RecoveryEndpoints {
    /** One message sent to a user: the account, how (email or phone), where to, and the text. */
    public static final class Sent {
        public final String account;
        public final String method;
        public final String to;
        public final String text;
        /** The code or the new password the message carries. */
        public final String secret;

        Sent(String account, String method, String to, String text, String secret) {
            this.account = account;
            this.method = method;
            this.to = to;
            this.text = text;
            this.secret = secret;
        }
    }

    /** Messages sent, oldest first. */
    public static final List<Sent> OUTBOX = new ArrayList<>();
    /** Reset codes waiting to be checked: username (account number) → code. */
    static final Map<String, String> PENDING = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static final String[] REGIONS = {"ches", "bur", "el"};

    /** Accounts whose password a reset replaced: number → the account as it was seeded. */
    static final Map<String, AccountEndpoints.Account> ORIGINALS = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        // Each server starts from the seeded state: reset passwords are put back.
        AccountEndpoints.ACCOUNTS.putAll(ORIGINALS);
        ORIGINALS.clear();
        PENDING.clear();
        synchronized (RecoveryEndpoints.class) {
            OUTBOX.clear();
        }
        server.on("get_login", RecoveryEndpoints::getLogin);
        server.on("find_account", RecoveryEndpoints::findAccount);
        server.on("reset_password", RecoveryEndpoints::resetPassword);
        // A code this file did not send (registration's) goes to the handler registered before.
        Function<Map<String, String>, String> other = server.handler("check_confirm_code");
        server.on("check_confirm_code", form -> other != null && !PENDING.containsKey(String.valueOf(form.get("username")).trim())
                ? other.apply(form) : checkConfirmCode(form));
        server.on("new_contract", form -> "<html><head><title>Заявка на договор</title></head>"
                + "<body><h1>Заявка на заключение договора энергоснабжения</h1></body></html>");
    }

    /** The last message sent to the account, or null. */
    public static synchronized Sent lastSent(String account) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) {
            if (OUTBOX.get(i).account.equals(account)) return OUTBOX.get(i);
        }
        return null;
    }

    static String regionOf(AccountEndpoints.Account account) {
        return account.orgId >= 1 && account.orgId <= REGIONS.length ? REGIONS[account.orgId - 1] : "";
    }

    static String digits(Object text) {
        return String.valueOf(text).replaceAll("\\D+", "");
    }

    /** account → &lt;username&gt; (the login that signs in), or &lt;code&gt;/&lt;message&gt;. */
    static String getLogin(Map<String, String> form) {
        AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(String.valueOf(form.get("account")).trim());
        if (account == null) {
            return "<response><code>2</code><message>Лицевой счёт не найден</message></response>";
        }
        return "<response><username>" + account.number + "</username></response>";
    }

    /**
     * db + phone (11 digits) → code 0 and the accounts of that phone in that region, sent to the
     * phone by SMS; code 1001 when the region has none.
     */
    static String findAccount(Map<String, String> form) {
        String db = String.valueOf(form.get("db"));
        String phone = digits(form.get("phone"));
        if (phone.length() != 11) {
            return "{\"code\":\"3\",\"message\":\"Неверный номер телефона\"}";
        }
        List<String> found = new ArrayList<>();
        for (AccountEndpoints.Account account : AccountEndpoints.ACCOUNTS.values()) {
            if (regionOf(account).equals(db) && digits(account.row.get("phone")).equals(phone)) found.add(account.number);
        }
        if (found.isEmpty()) {
            return "{\"code\":\"1001\",\"message\":\"Лицевые счета с номером телефона +" + phone + " в этом регионе не найдены\"}";
        }
        found.sort(null);
        String text = "Лицевые счета с номером телефона +" + phone + ": " + String.join(", ", found);
        synchronized (RecoveryEndpoints.class) {
            OUTBOX.add(new Sent(found.get(0), "phone", phone, text, String.join(",", found)));
        }
        return "{\"code\":\"0\",\"message\":\"" + text + ". Номера отправлены в SMS.\"}";
    }

    /**
     * username + db + method_arr_1 (email or phone) → &lt;result&gt;OK, with a code sent to the
     * account's e-mail or phone. A username that is the account's phone or e-mail answers the
     * login ("Ваш логин для входа: N"); an unknown one or another region is refused.
     */
    static String resetPassword(Map<String, String> form) {
        String username = String.valueOf(form.get("username")).trim();
        String db = String.valueOf(form.get("db"));
        String method = String.valueOf(form.get("method_arr_1"));
        AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(username);
        if (account == null) {
            for (AccountEndpoints.Account a : AccountEndpoints.ACCOUNTS.values()) {
                boolean byEmail = username.equalsIgnoreCase(String.valueOf(a.row.get("email")));
                if (regionOf(a).equals(db) && (byEmail || (!digits(username).isEmpty() && digits(username).equals(digits(a.row.get("phone")))))) {
                    return "<response><code>4</code><message>Ваш логин для входа: " + a.number + "</message></response>";
                }
            }
            return "<response><code>2</code><message>Лицевой счёт не найден</message></response>";
        }
        if (!regionOf(account).equals(db)) {
            return "<response><code>2</code><message>Лицевой счёт не найден в выбранном регионе</message></response>";
        }
        String to = String.valueOf(account.row.get(method.equals("phone") ? "phone" : "email"));
        if (!method.equals("email") && !method.equals("phone")) {
            return "<response><code>5</code><message>Выберите способ восстановления</message></response>";
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        PENDING.put(account.number, code);
        synchronized (RecoveryEndpoints.class) {
            OUTBOX.add(new Sent(account.number, method, to, "Код подтверждения: " + code, code));
        }
        return "<response><result>OK</result></response>";
    }

    /**
     * username + code → &lt;result&gt;OK when it is the code last sent; the account's password is
     * then replaced by a new one, sent the same way as the code. A wrong code is refused.
     */
    static String checkConfirmCode(Map<String, String> form) {
        String username = String.valueOf(form.get("username")).trim();
        String code = String.valueOf(form.get("code")).trim();
        String expected = PENDING.get(username);
        if (expected == null) {
            return "<response><code>6</code><message>Код подтверждения не запрашивался</message></response>";
        }
        if (!expected.equals(code)) {
            return "<response><code>3</code><message>Неверный код подтверждения</message></response>";
        }
        PENDING.remove(username);
        AccountEndpoints.Account old = AccountEndpoints.ACCOUNTS.get(username);
        String password = "new" + String.format("%05d", RANDOM.nextInt(100000));
        AccountEndpoints.Account renewed = new AccountEndpoints.Account(old.number, password, old.orgId);
        renewed.row.putAll(old.row);
        renewed.tables.putAll(old.tables);
        ORIGINALS.putIfAbsent(old.number, old);
        AccountEndpoints.ACCOUNTS.put(old.number, renewed);
        Sent codeSent = lastSent(username);
        synchronized (RecoveryEndpoints.class) {
            OUTBOX.add(new Sent(username, codeSent.method, codeSent.to, "Новый пароль: " + password, password));
        }
        return "<response><result>OK</result></response>";
    }
}
