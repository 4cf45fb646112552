package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stub server: the service forms of the services page (lk/api2/...): contract
 * termination (terminate_contract), the search for a lost payment (search_pay), the transfer of a
 * payment (check_transfer, account_services, transfer_pay), the power-quality complaint
 * (quality_power), the refund of an overpayment (check_refund, refund) and the debt restructuring
 * agreement (check_restructuring, restructuring). The checks answer from the account's services and
 * the balances of their last period (a debt is a negative end_balance, as the app reads it, an
 * overpayment a positive one); each form that is accepted is filed as a request of the company's
 * (ServicesEndpoints.REQUESTS, in progress), which the app stores at its next sync (my requests).
 */
public final class ServiceFormsEndpoints {
    /** The request themes of the forms (code → name), as the app's DatabaseHelper.getTabSpecs knows them. */
    public static final String[][] THEMES = {
            {"000000020", "Расторжение договора"},
            {"000000021", "Поиск платежа"},
            {"000000022", "Перенос платежа"},
            {"000000023", "Качество электроэнергии"},
            {"000000024", "Возврат переплаты"},
            {"000000025", "Реструктуризация задолженности"},
    };
    static final String GROUP = "forms";

    /** A form the server accepted: the endpoint, the account, the request number, the fields, the files. */
    public static final class Filed {
        public final String endpoint;
        public final String account;
        public final String number;
        public final Map<String, String> form;
        public final int files;

        Filed(String endpoint, String account, String number, Map<String, String> form) {
            this.endpoint = endpoint;
            this.account = account;
            this.number = number;
            this.form = new LinkedHashMap<>(form);
            int n = 0;
            while (form.containsKey("file" + n)) n++;
            this.files = n;
        }
    }

    public static final List<Filed> FILED = new CopyOnWriteArrayList<>();
    static int sequence;

    public static void register(StubServer server) {
        FILED.clear();
        sequence = 0;
        for (String number : AccountEndpoints.ACCOUNTS.keySet()) addThemes(number);
        server.on("terminate_contract", ServiceFormsEndpoints::terminateContract);
        server.on("search_pay", ServiceFormsEndpoints::searchPay);
        server.on("check_transfer", form -> checkCredit(form, false));
        server.on("check_refund", form -> checkCredit(form, true));
        server.on("account_services", ServiceFormsEndpoints::accountServices);
        server.on("transfer_pay", ServiceFormsEndpoints::transferPay);
        server.on("quality_power", ServiceFormsEndpoints::qualityPower);
        server.on("refund", ServiceFormsEndpoints::refund);
        server.on("check_restructuring", ServiceFormsEndpoints::checkRestructuring);
        server.on("restructuring", ServiceFormsEndpoints::restructuring);
    }

    // ---- seeding (rows are only added) ----

    /** Adds those of the forms' themes (group "Заявления") that the account's request themes lack. */
    public static void addThemes(String number) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        for (int i = 0; i < THEMES.length; i++) {
            if (String.valueOf(a.tables.get("request_themes")).contains("\"code\":\"" + THEMES[i][0] + "\"")) continue;
            if (!String.valueOf(a.tables.get("request_theme_groups")).contains("\"code\":\"" + GROUP + "\"")) {
                append(a, "request_theme_groups", "{\"name\":\"Заявления\",\"code\":\"" + GROUP + "\",\"show\":1,\"sort\":90}");
            }
            append(a, "request_themes", "{\"name\":\"" + THEMES[i][1] + "\",\"code\":\"" + THEMES[i][0]
                    + "\",\"annotation\":\"\",\"template\":\"\",\"enclosure_required\":1,\"special\":1,\"sort\":" + (i + 1)
                    + ",\"group_code\":\"" + GROUP + "\"}");
        }
    }

    /**
     * Gives the account another service of its provider (1) with the given end balance in each
     * period (negative: a debt, positive: an overpayment). Its rows go first in balance, so that
     * the seeded last row stays last.
     */
    public static void addService(String number, int serviceId, int kod, String name, double endBalance) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        append(a, "service", "{\"org_id\":" + a.orgId + ",\"provider_id\":1,\"service_id\":" + serviceId + ",\"kod\":" + kod
                + ",\"service_name\":\"" + name + "\",\"sort\":" + serviceId + "}");
        StringBuilder rows = new StringBuilder();
        for (String period : new String[] {"2026-10-01", "2026-11-01", "2026-12-01"}) {
            rows.append("{\"org_id\":").append(a.orgId).append(",\"account_no\":\"").append(number)
                    .append("\",\"provider_id\":1,\"service_id\":").append(serviceId).append(",\"period\":\"").append(period)
                    .append("\",\"begin_balance\":0,\"accruals\":").append(endBalance < 0 ? -endBalance : 0).append(",\"receipts\":")
                    .append(endBalance > 0 ? endBalance : 0).append(",\"end_balance\":").append(endBalance).append("},");
        }
        String balance = a.tables.getOrDefault("balance", "[]").trim();
        a.tables.put("balance", balance.equals("[]") ? "[" + rows.substring(0, rows.length() - 1) + "]" : "[" + rows + balance.substring(1));
    }

    /** The forms the server accepted for an account, oldest first. */
    public static List<Filed> filed(String number) {
        List<Filed> out = new ArrayList<>();
        for (Filed f : FILED) if (f.account.equals(number)) out.add(f);
        return out;
    }

    // ---- the account's services and balances ----

    /** One service of the account with the end balance of its last period. */
    static final class Service {
        String providerId;
        String providerName = "";
        String serviceId;
        String name = "";
        int sort;
        double balance;
        String period = "";
    }

    static List<Service> services(AccountEndpoints.Account a) {
        Map<String, Service> byKey = new LinkedHashMap<>();
        for (String row : rows(a.tables.get("service"))) {
            Service s = new Service();
            s.providerId = field(row, "provider_id");
            s.serviceId = field(row, "service_id");
            s.name = field(row, "service_name");
            s.sort = (int) number(field(row, "sort"));
            byKey.put(s.providerId + "/" + s.serviceId, s);
        }
        for (String row : rows(a.tables.get("balance"))) {
            Service s = byKey.get(field(row, "provider_id") + "/" + field(row, "service_id"));
            if (s == null || field(row, "period").compareTo(s.period) < 0) continue;
            s.period = field(row, "period");
            s.balance = number(field(row, "end_balance"));
        }
        for (String row : rows(a.tables.get("provider"))) {
            for (Service s : byKey.values()) {
                if (s.providerId.equals(field(row, "provider_id"))) s.providerName = field(row, "provider_name");
            }
        }
        return new ArrayList<>(byKey.values());
    }

    /** The overpayment on a service (0 when it has a debt). */
    static double credit(Service s) {
        return s.balance > 0 ? round(s.balance) : 0;
    }

    /** The debt on a service (0 when it is overpaid). */
    static double debt(Service s) {
        return s.balance < 0 ? round(-s.balance) : 0;
    }

    // ---- endpoints ----

    static final String SESSION = "{\"error\":{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}}";

    /**
     * token + provider_id → result[] of the provider's services with an overpayment (service_code,
     * service_name, summ = the overpayment, sort; check_refund adds total_refund, the sum of them),
     * or error 1001 when there is none to move or return.
     */
    static String checkCredit(Map<String, String> form, boolean refund) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        StringBuilder out = new StringBuilder();
        double total = 0;
        for (Service s : services(a)) {
            if (!s.providerId.equals(form.get("provider_id")) || credit(s) <= 0) continue;
            total += credit(s);
        }
        for (Service s : services(a)) {
            if (!s.providerId.equals(form.get("provider_id")) || credit(s) <= 0) continue;
            out.append(out.length() == 0 ? "" : ",").append("{\"service_code\":\"").append(s.serviceId).append("\",\"service_name\":\"").append(s.name)
                    .append("\",\"summ\":\"").append(money(credit(s))).append("\",\"sort\":\"").append(s.sort).append('"');
            if (refund) out.append(",\"total_refund\":\"").append(money(round(total))).append('"');
            out.append('}');
        }
        if (out.length() == 0) {
            return error("1001", refund ? "По лицевому счёту нет переплаты для возврата" : "По лицевому счёту нет переплаты для переноса");
        }
        return "{\"result\":[" + out + "]}";
    }

    /**
     * token + account → the account's number, address and providers, each with its services and
     * their debt (where a transfer can go); an unknown account is refused.
     */
    static String accountServices(Map<String, String> form) {
        if (account(form) == null) return SESSION;
        AccountEndpoints.Account to = AccountEndpoints.ACCOUNTS.get(String.valueOf(form.get("account")).trim());
        if (to == null) return error("2", "Лицевой счёт " + form.get("account") + " не найден");
        Map<String, StringBuilder> providers = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Service s : services(to)) {
            StringBuilder services = providers.computeIfAbsent(s.providerId, k -> new StringBuilder());
            names.put(s.providerId, s.providerName);
            services.append(services.length() == 0 ? "" : ",").append("{\"service_name\":\"").append(s.name).append("\",\"service_code\":").append(s.serviceId)
                    .append(",\"summ\":").append(debt(s)).append(",\"sort\":").append(s.sort).append('}');
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, StringBuilder> p : providers.entrySet()) {
            out.append(out.length() == 0 ? "" : ",").append("{\"provider_name\":\"").append(names.get(p.getKey())).append("\",\"provider_code\":\"")
                    .append(p.getKey()).append("\",\"services\":[").append(p.getValue()).append("]}");
        }
        return "{\"account\":\"" + to.number + "\",\"address\":\"" + to.row.get("addr") + "\",\"providers\":[" + out + "]}";
    }

    static String terminateContract(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal == null && !form.containsKey("file0")) refusal = "Приложите документы";
        if (refusal != null) return error("3", refusal);
        return file("terminate_contract", a, form, 0, form.get("text"));
    }

    static String searchPay(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal == null && !form.containsKey("amount_arr_0")) refusal = "Укажите платёж";
        if (refusal != null) return error("3", refusal);
        StringBuilder text = new StringBuilder();
        for (int i = 0; form.containsKey("amount_arr_" + i); i++) {
            text.append(form.get("date_pay_arr_" + i)).append(": ").append(form.get("amount_arr_" + i)).append(" руб.\n");
        }
        return file("search_pay", a, form, 1, text.toString().trim());
    }

    /**
     * The amounts moved from the services must not exceed their overpayment and must add up to the
     * amounts moved to the target's services.
     */
    static String transferPay(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal != null) return error("3", refusal);
        double from = 0;
        for (int i = 0; form.containsKey("service_from_arr_" + i); i++) {
            double amount = number(form.get("amount_from_arr_" + i));
            if (amount <= 0) continue;
            Service s = serviceNamed(a, form.get("service_from_arr_" + i));
            if (s == null || amount > credit(s) + 0.005) {
                return error("4", "Сумма переноса по услуге «" + form.get("service_from_arr_" + i) + "» больше переплаты");
            }
            from += amount;
        }
        double to = 0;
        for (int i = 0; form.containsKey("service_to_arr_" + i); i++) to += number(form.get("amount_to_arr_" + i));
        if (from <= 0) return error("4", "Укажите сумму переноса");
        if (Math.abs(from - to) > 0.005) return error("4", "Суммы переноса и зачисления не совпадают");
        String text = "Перенос " + money(round(from)) + " руб. (" + form.get("type_transfer") + ")"
                + (form.containsKey("account_to") ? " на лицевой счёт " + form.get("account_to") : "")
                + (form.containsKey("ndog_entity") ? " на договор " + form.get("ndog_entity") + " (" + form.get("name_entity") + ")" : "");
        return file("transfer_pay", a, form, 2, text);
    }

    static String qualityPower(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal == null && blank(form.get("date_birth"))) refusal = "Укажите дату рождения";
        if (refusal != null) return error("3", refusal);
        return file("quality_power", a, form, 3, form.get("text"));
    }

    /** Each amount must not exceed the service's overpayment. */
    static String refund(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal != null) return error("3", refusal);
        double total = 0;
        for (int i = 0; form.containsKey("service_arr_" + i); i++) {
            double amount = number(form.get("amount_arr_" + i));
            Service s = serviceNamed(a, form.get("service_arr_" + i));
            if (s == null || amount > credit(s) + 0.005) {
                return error("4", "Сумма возврата по услуге «" + form.get("service_arr_" + i) + "» больше переплаты");
            }
            total += amount;
        }
        if (total <= 0) return error("4", "Укажите сумму возврата");
        return file("refund", a, form, 4, "Возврат " + money(round(total)) + " руб. (" + form.get("reason") + ")");
    }

    /**
     * token + provider_id → result[] of the provider's services with a debt (service_code,
     * service_name, summ = the debt, percent = the first payment, 30 % of it, sort), or error 1001
     * when there is no debt.
     */
    static String checkRestructuring(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        StringBuilder out = new StringBuilder();
        for (Service s : services(a)) {
            if (!s.providerId.equals(form.get("provider_id")) || debt(s) <= 0) continue;
            out.append(out.length() == 0 ? "" : ",").append("{\"service_code\":\"").append(s.serviceId).append("\",\"service_name\":\"").append(s.name)
                    .append("\",\"summ\":\"").append(money(debt(s))).append("\",\"percent\":\"").append(money(firstPayment(s)))
                    .append("\",\"sort\":\"").append(s.sort).append("\"}");
        }
        if (out.length() == 0) return error("1001", "По лицевому счёту нет задолженности для реструктуризации");
        return "{\"result\":[" + out + "]}";
    }

    static double firstPayment(Service s) {
        return round(debt(s) * 0.3);
    }

    /** The term is 1 to 12 months, and each service's debt is the one on the account. */
    static String restructuring(Map<String, String> form) {
        AccountEndpoints.Account a = account(form);
        if (a == null) return SESSION;
        String refusal = contacts(form);
        if (refusal != null) return error("3", refusal);
        int months = (int) number(form.get("period"));
        if (months < 1 || months > 12) return error("4", "Срок рассрочки — от 1 до 12 месяцев");
        if (!form.containsKey("check_service_arr_0")) return error("4", "Выберите услуги");
        for (int i = 0; form.containsKey("check_service_arr_" + i); i++) {
            Service s = serviceNamed(a, form.get("check_service_arr_" + i));
            if (s == null || debt(s) <= 0 || Math.abs(number(form.get("summ_arr_" + i)) - debt(s)) > 0.005) {
                return error("4", "Задолженность по услуге «" + form.get("check_service_arr_" + i) + "» изменилась");
            }
        }
        return file("restructuring", a, form, 5, "Рассрочка на " + months + " мес., первый платёж " + form.get("total_sum")
                + " руб., офис: " + form.get("office"));
    }

    // ---- helpers ----

    static AccountEndpoints.Account account(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        return number == null ? null : AccountEndpoints.ACCOUNTS.get(number);
    }

    /** The app sends the phone as 8 and ten digits, and an e-mail. */
    static String contacts(Map<String, String> form) {
        if (!String.valueOf(form.get("phone")).matches("8\\d{10}")) return "Неверный номер телефона";
        if (!String.valueOf(form.get("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Неверный адрес электронной почты";
        return null;
    }

    /**
     * Files the request among the company's requests (in progress; the sync puts it into the
     * account's request table) under the name the account's themes give the form, and answers its
     * number.
     */
    static synchronized String file(String endpoint, AccountEndpoints.Account a, Map<String, String> form, int theme, String text) {
        String number = "З-" + (70001 + sequence++);
        FILED.add(new Filed(endpoint, a.number, number, form));
        String topic = THEMES[theme][1];
        for (String row : rows(a.tables.get("request_themes"))) {
            if (field(row, "code").equals(THEMES[theme][0])) topic = field(row, "name");
        }
        int files = FILED.get(FILED.size() - 1).files;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        ServicesEndpoints.REQUESTS.add(new ServicesEndpoints.Request(a.number, number, now, topic, text, form.get("phone"), form.get("email"), files));
        ServicesEndpoints.publish(a.number);
        return "{\"result\":\"" + number + "\"}";
    }

    static Service serviceNamed(AccountEndpoints.Account a, String name) {
        for (Service s : services(a)) if (s.name.equals(name)) return s;
        return null;
    }

    static String error(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }

    /** Adds a row (a JSON object) to one of the account's tables. */
    static void append(AccountEndpoints.Account a, String table, String row) {
        String rows = a.tables.get(table);
        if (rows == null || rows.trim().equals("[]")) {
            a.tables.put(table, "[" + row + "]");
        } else {
            rows = rows.trim();
            a.tables.put(table, rows.substring(0, rows.length() - 1) + "," + row + "]");
        }
    }

    /** The rows (flat JSON objects) of a table's JSON text. */
    static List<String> rows(String table) {
        List<String> out = new ArrayList<>();
        if (table == null) return out;
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(table);
        while (m.find()) out.add(m.group());
        return out;
    }

    /** A field of a flat JSON object, as text ("" when absent). */
    static String field(String row, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\":\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]*)").matcher(row);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2) : m.group(1).trim();
    }

    /** A number as the app sends it ("1 520,40") or as the tables hold it. */
    static double number(String value) {
        try {
            return Double.parseDouble(String.valueOf(value).replaceAll("[\\s\\u00a0\\u202f]", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private ServiceFormsEndpoints() {
    }
}
