package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Part of the stub server: the gate pages an account's state opens. Status 2 asks for documents
 * (lk/api2/blocked, multipart: token, phone, email, text and the files), status 3 asks to confirm
 * or replace the phone (lk/api2/change_data sends a code to the new phone or e-mail,
 * lk/api2/check_confirm_code checks it and stores the new contact). The account is disabled
 * (column disabled = 1) or its organisation out of service (org.active = 0) through the helpers
 * below, as the company's staff would set them; the app reads them at its next sync.
 *
 * Each server starts from the seeded state: what these helpers and endpoints changed is put back
 * when the endpoints are registered.
 */
public final class GateEndpoints {
    /** One set of documents sent for the account: its fields and how many files came. */
    public static final class Submission {
        public final String phone;
        public final String email;
        public final String text;
        public final int files;

        Submission(String phone, String email, String text, int files) {
            this.phone = phone;
            this.email = email;
            this.text = text;
            this.files = files;
        }
    }

    /** Documents received, per account number, oldest first. */
    public static final Map<String, List<Submission>> DOCUMENTS = new ConcurrentHashMap<>();
    /** Contact changes waiting for their code: account number → {type, value, code}. */
    static final Map<String, String[]> PENDING = new ConcurrentHashMap<>();
    /** Codes sent by SMS or e-mail: account number → the last code. */
    static final Map<String, String> SENT = new ConcurrentHashMap<>();
    /** Seeded values these endpoints overwrote: account number → column → value. */
    static final Map<String, Map<String, Object>> ORIGINAL_ROWS = new ConcurrentHashMap<>();
    /** Seeded org tables these endpoints overwrote: account number → JSON text. */
    static final Map<String, String> ORIGINAL_ORGS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static void register(StubServer server) {
        for (Map.Entry<String, Map<String, Object>> row : ORIGINAL_ROWS.entrySet()) {
            AccountEndpoints.ACCOUNTS.get(row.getKey()).row.putAll(row.getValue());
        }
        for (Map.Entry<String, String> org : ORIGINAL_ORGS.entrySet()) {
            AccountEndpoints.ACCOUNTS.get(org.getKey()).tables.put("org", org.getValue());
        }
        ORIGINAL_ROWS.clear();
        ORIGINAL_ORGS.clear();
        DOCUMENTS.clear();
        PENDING.clear();
        SENT.clear();
        server.on("blocked", GateEndpoints::blocked);
        server.on("change_data", GateEndpoints::changeData);
        // A code this file did not send (a password reset's, registration's) goes to the handler
        // registered before.
        Function<Map<String, String>, String> other = server.handler("check_confirm_code");
        server.on("check_confirm_code", form -> other != null && !PENDING.containsKey(String.valueOf(form.get("username")).trim())
                ? other.apply(form) : checkConfirmCode(form));
    }

    /** Sets a column of the account's row, keeping the seeded value to put back. */
    public static void set(String number, String column, Object value) {
        Map<String, Object> row = AccountEndpoints.ACCOUNTS.get(number).row;
        Map<String, Object> original = ORIGINAL_ROWS.computeIfAbsent(number, n -> new HashMap<>());
        // containsKey, not putIfAbsent: a column the seed leaves out is kept as null.
        if (!original.containsKey(column)) original.put(column, row.get(column));
        row.put(column, value);
    }

    /** The account's status: 1 or 5 terms, 2 documents, 3 phone, 0 none. */
    public static void setStatus(String number, int status) {
        set(number, "status", status);
    }

    public static void setDisabled(String number, boolean disabled) {
        set(number, "disabled", disabled ? 1 : 0);
    }

    /** Puts the organisation that serves the account in or out of service. */
    public static void setOrgActive(String number, boolean active) {
        AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(number);
        String org = account.tables.get("org");
        ORIGINAL_ORGS.putIfAbsent(number, org);
        account.tables.put("org", org.replaceAll("\"active\":\\d", "\"active\":" + (active ? 1 : 0)));
    }

    /** Staff accept the documents the account sent: its status goes back to 0. False if none came. */
    public static boolean acceptDocuments(String number) {
        if (!DOCUMENTS.containsKey(number)) return false;
        setStatus(number, 0);
        return true;
    }

    /** The last code sent to the account's new phone or e-mail, or null. */
    public static String lastCode(String number) {
        return SENT.get(number);
    }

    static String error(String code, String message) {
        return "<response><code>" + code + "</code><message>" + message + "</message></response>";
    }

    /** token, phone, email, text + files → &lt;result&gt;OK, the documents kept for review. */
    static String blocked(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error("5", "Сессия устарела, войдите снова");
        int files = 0;
        for (String key : form.keySet()) {
            if (key.startsWith("file")) files++;
        }
        if (files == 0) return error("2", "Прикрепите документы");
        String email = String.valueOf(form.get("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("3", "Неверный адрес электронной почты");
        DOCUMENTS.computeIfAbsent(number, n -> new ArrayList<>())
                .add(new Submission(form.get("phone"), email, form.get("text"), files));
        return "<response><result>OK</result></response>";
    }

    /**
     * token, type_change (phone or email), data → &lt;result&gt;OK with a code sent to the new
     * contact; a phone must have 11 digits, an e-mail an @.
     */
    static String changeData(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error("5", "Сессия устарела, войдите снова");
        String type = String.valueOf(form.get("type_change"));
        String data = String.valueOf(form.get("data")).trim();
        if (type.equals("phone")) {
            data = data.replaceAll("\\D+", "");
            if (data.length() != 11) return error("3", "Неверный номер телефона");
        } else if (type.equals("email")) {
            if (!data.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("3", "Неверный адрес электронной почты");
        } else {
            return error("4", "Неизвестный вид изменения");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        PENDING.put(number, new String[] {type, data, code});
        SENT.put(number, code);
        return "<response><result>OK</result></response>";
    }

    /**
     * username + code → &lt;result&gt;OK when it is the code sent: the new contact is stored, and
     * a confirmed phone clears status 3. A wrong code is refused and the change keeps waiting.
     */
    static String checkConfirmCode(Map<String, String> form) {
        String number = String.valueOf(form.get("username")).trim();
        String[] change = PENDING.get(number);
        if (change == null) return error("6", "Код подтверждения не запрашивался");
        if (!change[2].equals(String.valueOf(form.get("code")).trim())) {
            return error("3", "Неверный код подтверждения");
        }
        PENDING.remove(number);
        set(number, change[0], change[1]);
        if (change[0].equals("phone") && Integer.valueOf(3).equals(AccountEndpoints.ACCOUNTS.get(number).row.get("status"))) {
            setStatus(number, 0);
        }
        return "<response><result>OK</result></response>";
    }
}
