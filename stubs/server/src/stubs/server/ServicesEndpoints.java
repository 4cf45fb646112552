package stubs.server;

import static stubs.server.AccountExtrasEndpoints.quote;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stub server: online services, requests and reports.
 *
 * The sync (get_data) sends the request themes and their groups (request_theme_groups,
 * request_themes), the request statuses (request_status, 0 in progress, 1 done), the account's
 * requests (request) with the "new answer" marks (request_badge, sent with the first sync after a
 * request was answered), the people on the account (person), the common-house consumption (odn)
 * and the setting 000000017 (the theme of the identity check). The account row's extended_access
 * (1: the owner's services: no-debt certificate, payment report, the forms of enabled themes) is
 * set for the first seeded account.
 *
 * request (multipart: token, phone, email, theme, text, serv_inf, files file0…) stores a request
 * and answers {"result": number}; the request reaches the app with the next sync.
 * set_eval_request {token, registrationDate, registrationNumber, evaluation GREAT|FINE|BAD, comment}
 * rates a done request: {"code": 0, "message"}, or {"error": {"code", "message"}} (the app reads the
 * message of a refusal from there).
 * bill?account=&db=&year=&month= and pdf_odn_detail?account=&db=&date= answer a PDF made from the
 * account's balance or ODN rows; email_bill {token, year, month, email}, odn_detail {token, date,
 * email}, payment_report {token, email, begin_date, end_date, person_id, provider_id} and
 * cert_debt {token, email, person_id} "send" a document by e-mail (kept in {@link #MAILS}) and
 * answer {"code", "message"}; cert_debt answers 52 with a debt, 51 with data[] (the meters that
 * lack a reading this month; cert_set_statement takes them), 54 for a second order of the day.
 */
public final class ServicesEndpoints {
    /** The theme of the identity check (settings code 000000017). */
    public static final String VERIFY_THEME = "Подтверждение прав на лицевой счёт";

    /** A request as the company keeps it. */
    public static final class Request {
        public final String account;
        public final String number;
        public final String regDate;
        public final String topic;
        public final String text;
        public final String phone;
        public final String email;
        public final int files;
        public volatile int status;
        public volatile String changeDate;
        public volatile String result = "";
        public volatile String outNumber = "";
        /** 1 while the user may rate the answer. */
        public volatile int rate;
        /** The answer waits to be marked as new in the next sync. */
        volatile boolean badge;
        public volatile String evaluation;
        public volatile String comment;

        Request(String account, String number, String regDate, String topic, String text, String phone, String email, int files) {
            this.account = account;
            this.number = number;
            this.regDate = regDate;
            this.changeDate = regDate;
            this.topic = topic;
            this.text = text;
            this.phone = phone;
            this.email = email;
            this.files = files;
        }
    }

    /** A document "sent" by e-mail: the account, what (bill, odn, payment_report, cert_debt), to whom, its details. */
    public static final class Mail {
        public final String account;
        public final String kind;
        public final String email;
        public final String details;

        Mail(String account, String kind, String email, String details) {
            this.account = account;
            this.kind = kind;
            this.email = email;
            this.details = details;
        }
    }

    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();
    public static final List<Mail> MAILS = new CopyOnWriteArrayList<>();
    static final AtomicInteger NEXT_NUMBER = new AtomicInteger();
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Theme groups: name, code, show, sort. */
    static final String GROUPS = "[{\"name\":\"Обращения\",\"code\":\"G1\",\"show\":1,\"sort\":1},"
            + "{\"name\":\"Договор и платежи\",\"code\":\"G2\",\"show\":1,\"sort\":2},"
            + "{\"name\":\"Архив\",\"code\":\"G3\",\"show\":0,\"sort\":3}]";

    /**
     * Themes: name, code, annotation, template, enclosure_required, special, sort, group_code. The
     * special ones have a screen of their own in the app (000000020–000000025) or are used by the
     * app itself (000000016 contest a reading, 000000017 the identity check).
     */
    static final String[][] THEMES = {
            {"Вопрос по начислениям", "000000001", "Укажите период и услугу.", "Прошу проверить начисления за ", "0", "0", "1", "G1"},
            {"Замена прибора учёта", "000000015", "Приложите акт ввода прибора учёта в эксплуатацию.", "", "1", "0", "2", "G1"},
            {"Оспорить показания", "000000016", "", "", "0", "1", "3", "G1"},
            {VERIFY_THEME, "000000017", "", "", "1", "1", "4", "G1"},
            {"Расторжение договора", "000000020", "", "", "0", "1", "1", "G2"},
            {"Поиск платежа", "000000021", "", "", "0", "1", "2", "G2"},
            {"Перенос платежа", "000000022", "", "", "0", "1", "3", "G2"},
            {"Качество электроэнергии", "000000023", "", "", "0", "1", "4", "G2"},
            {"Возврат переплаты", "000000024", "", "", "0", "1", "5", "G2"},
            {"Реструктуризация задолженности", "000000025", "", "", "0", "1", "6", "G2"},
            {"Старая тема", "000000030", "", "", "0", "0", "1", "G3"},
    };

    private ServicesEndpoints() {
    }

    public static void register(StubServer server) {
        REQUESTS.clear();
        MAILS.clear();
        NEXT_NUMBER.set(1000);
        for (AccountEndpoints.Account a : AccountEndpoints.ACCOUNTS.values()) {
            a.row.put("extended_access", a.number.equals("100200300") ? 1 : 0);
            a.tables.put("request_theme_groups", GROUPS);
            a.tables.put("request_themes", themes());
            a.tables.put("request_status", "[{\"org_id\":" + a.orgId + ",\"status_id\":0,\"status_name\":\"В работе\"},"
                    + "{\"org_id\":" + a.orgId + ",\"status_id\":1,\"status_name\":\"Выполнена\"}]");
            a.tables.putIfAbsent("person", "[{\"account_no\":\"" + a.number + "\",\"org_id\":" + a.orgId + ",\"person_id\":\"P" + a.number
                    + "\",\"person_name\":" + quote((String) a.row.get("owner_name")) + ",\"main\":1}]");
            String settings = a.tables.getOrDefault("settings", "[]");
            String row = "{\"code\":\"000000017\",\"value\":" + quote(VERIFY_THEME) + "}";
            a.tables.put("settings", settings.equals("[]") ? "[" + row + "]" : settings.substring(0, settings.lastIndexOf(']')) + "," + row + "]");
            a.tables.put("odn", a.number.equals("100200300")
                    ? "[{\"account_no\":\"" + a.number + "\",\"period\":\"2026-10-01\",\"service_name\":\"Электроэнергия ОДН\",\"volume\":12.5,\"amount\":80.38},"
                    + "{\"account_no\":\"" + a.number + "\",\"period\":\"2026-11-01\",\"service_name\":\"Электроэнергия ОДН\",\"volume\":14.0,\"amount\":90.02}]"
                    : "[]");
            publish(a.number);
        }
        // A done request (answered, may be rated) and one in progress for the first account.
        Request done = new Request("100200300", "Л-0901", "2026-11-02 10:15:00", "Вопрос по начислениям", "Прошу проверить начисления за октябрь", "89001234567", "user00@mail.example", 0);
        done.status = 1;
        done.changeDate = "2026-11-09 16:40:00";
        done.result = "Начисления проверены, ошибок нет.";
        done.outNumber = "И-77";
        done.rate = 1;
        done.badge = true;
        Request open = new Request("100200300", "Л-0950", "2026-12-01 09:00:00", "Замена прибора учёта", "Прошу заменить счётчик", "89001234567", "user00@mail.example", 1);
        REQUESTS.add(done);
        REQUESTS.add(open);
        publish("100200300");

        server.on("request", ServicesEndpoints::request);
        server.on("set_eval_request", ServicesEndpoints::setEvalRequest);
        server.on("bill", ServicesEndpoints::bill);
        server.on("email_bill", ServicesEndpoints::emailBill);
        server.on("cert_debt", ServicesEndpoints::certDebt);
        server.on("pdf_odn_detail", ServicesEndpoints::pdfOdnDetail);
        server.on("odn_detail", ServicesEndpoints::odnDetail);
        server.on("payment_report", ServicesEndpoints::paymentReport);
        // The "new answer" marks go with the first sync after the answer.
        Function<Map<String, String>, String> getData = server.handler("get_data");
        server.on("get_data", form -> {
            String number = AccountEndpoints.accountOf(form.get("token"));
            if (number != null) publish(number);
            String answer = getData.apply(form);
            if (number != null && answer.startsWith("{\"result\"")) {
                for (Request r : REQUESTS) if (r.account.equals(number)) r.badge = false;
                publish(number);
            }
            return answer;
        });
    }

    static String themes() {
        StringBuilder rows = new StringBuilder("[");
        for (String[] t : THEMES) {
            if (rows.length() > 1) rows.append(',');
            rows.append("{\"name\":").append(quote(t[0])).append(",\"code\":\"").append(t[1]).append("\",\"annotation\":").append(quote(t[2]))
                    .append(",\"template\":").append(quote(t[3])).append(",\"enclosure_required\":").append(t[4]).append(",\"special\":").append(t[5])
                    .append(",\"sort\":").append(t[6]).append(",\"group_code\":\"").append(t[7]).append("\"}");
        }
        return rows.append(']').toString();
    }

    /** Puts the account's requests and their marks into the tables the sync sends. */
    static synchronized void publish(String number) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        StringBuilder rows = new StringBuilder();
        StringBuilder badges = new StringBuilder();
        for (Request r : REQUESTS) {
            if (!r.account.equals(number)) continue;
            rows.append(rows.length() == 0 ? "" : ",").append("{\"account_no\":\"").append(number).append("\",\"org_id\":").append(a.orgId)
                    .append(",\"reg_num\":").append(quote(r.number)).append(",\"reg_date\":\"").append(r.regDate).append("\",\"topic\":").append(quote(r.topic))
                    .append(",\"status_id\":").append(r.status).append(",\"change_date\":\"").append(r.changeDate).append("\",\"text_request\":").append(quote(r.text))
                    .append(",\"text_result\":").append(quote(r.result)).append(",\"out_num\":").append(quote(r.outNumber)).append(",\"rate\":").append(r.rate).append('}');
            if (r.badge) {
                badges.append(badges.length() == 0 ? "" : ",").append("{\"org_id\":").append(a.orgId).append(",\"reg_num\":").append(quote(r.number))
                        .append(",\"reg_date\":\"").append(r.regDate).append("\"}");
            }
        }
        a.tables.put("request", "[" + rows + "]");
        a.tables.put("request_badge", "[" + badges + "]");
    }

    /** The company answers a request: it is done, with the result, may be rated and is marked new. */
    public static void answer(String number, String result) {
        for (Request r : REQUESTS) {
            if (!r.number.equals(number)) continue;
            r.status = 1;
            r.result = result;
            r.changeDate = LocalDateTime.now().format(DATE_TIME);
            r.rate = 1;
            r.badge = true;
            publish(r.account);
        }
    }

    /** The requests of an account, oldest first. */
    public static List<Request> requests(String account) {
        List<Request> list = new ArrayList<>();
        for (Request r : REQUESTS) if (r.account.equals(account)) list.add(r);
        return list;
    }

    /** Gives the account the owner's services (extended access) or takes them away, from its next sync. */
    public static void setExtendedAccess(String account, boolean extended) {
        AccountEndpoints.ACCOUNTS.get(account).row.put("extended_access", extended ? 1 : 0);
    }

    /** Sets a column of the account's row as the company's staff would (type 4: an owner still to be verified; verify_status 4: asks for the identity check). */
    public static void setAccountField(String account, String column, Object value) {
        AccountEndpoints.ACCOUNTS.get(account).row.put(column, value);
    }

    static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    static String coded(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }

    static final String SESSION = "Сессия устарела, войдите снова";

    static String request(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        String theme = form.getOrDefault("theme", "").trim();
        String text = form.getOrDefault("text", "").trim();
        int files = 0;
        while (form.containsKey("file" + files)) files++;
        if (theme.isEmpty()) return error(3, "Не указана тема обращения");
        if (text.isEmpty()) return error(3, "Не указан текст обращения");
        if (!EMAIL.matcher(form.getOrDefault("email", "")).matches()) return error(3, "Неверный адрес электронной почты");
        for (String[] t : THEMES) {
            if (t[0].equals(theme) && t[4].equals("1") && files == 0) return error(4, "Приложите документы");
        }
        String regNum = "Л-" + NEXT_NUMBER.incrementAndGet();
        REQUESTS.add(new Request(number, regNum, LocalDateTime.now().format(DATE_TIME), theme, text, form.get("phone"), form.get("email"), files));
        publish(number);
        return "{\"result\":" + quote(regNum) + "}";
    }

    static String setEvalRequest(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        String evaluation = form.getOrDefault("evaluation", "");
        if (!evaluation.equals("GREAT") && !evaluation.equals("FINE") && !evaluation.equals("BAD")) return error(3, "Выберите оценку");
        if (evaluation.equals("BAD") && form.getOrDefault("comment", "").trim().isEmpty()) return error(3, "Напишите, что не так");
        for (Request r : REQUESTS) {
            if (!r.account.equals(number) || !r.number.equals(form.get("registrationNumber"))) continue;
            if (r.status != 1 || r.rate != 1) return error(4, "Оценка этой заявки уже получена");
            r.evaluation = evaluation;
            r.comment = form.getOrDefault("comment", "");
            r.rate = 0;
            publish(number);
            return coded(0, "Спасибо за оценку");
        }
        return error(4, "Заявка не найдена");
    }

    /** The balance row of the account in the period (yyyy-MM-01) as {accruals, end_balance}, or null. */
    static double[] balance(AccountEndpoints.Account a, String period) {
        Matcher m = Pattern.compile("\"period\":\"" + Pattern.quote(period) + "\",\"begin_balance\":[^,]*,\"accruals\":([-0-9.E]+),\"receipts\":[^,]*,\"end_balance\":([-0-9.E]+)")
                .matcher(a.tables.getOrDefault("balance", ""));
        double[] sum = null;
        while (m.find()) {
            if (sum == null) sum = new double[2];
            sum[0] += Double.parseDouble(m.group(1));
            sum[1] += Double.parseDouble(m.group(2));
        }
        return sum;
    }

    static String period(String year, String month) {
        try {
            return LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), 1).toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String bill(Map<String, String> form) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(String.valueOf(form.get("account")));
        String period = period(form.get("year"), form.get("month"));
        double[] sum = a == null ? null : balance(a, period);
        if (sum == null) return error(2, "Счёт за период не найден");
        return pdf("Invoice", "Account " + a.number, "Period " + period, String.format(Locale.US, "Accrued %.2f RUB", sum[0]),
                String.format(Locale.US, "To pay %.2f RUB", Math.max(0, -sum[1])));
    }

    static String emailBill(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        String email = form.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) return error(3, "Неверный адрес электронной почты");
        String period = period(form.get("year"), form.get("month"));
        if (balance(AccountEndpoints.ACCOUNTS.get(number), period) == null) return error(2, "Счёт за период не найден");
        MAILS.add(new Mail(number, "bill", email, period));
        return coded(0, "Счёт отправлен");
    }

    static String odnRows(AccountEndpoints.Account a, String period) {
        Matcher m = Pattern.compile("\\{[^}]*\"period\":\"" + Pattern.quote(period) + "\"[^}]*\\}").matcher(a.tables.getOrDefault("odn", ""));
        StringBuilder rows = new StringBuilder();
        while (m.find()) rows.append(m.group());
        return rows.toString();
    }

    static String pdfOdnDetail(Map<String, String> form) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(String.valueOf(form.get("account")));
        String period = String.valueOf(form.get("date"));
        String rows = a == null ? "" : odnRows(a, period);
        if (rows.isEmpty()) return error(2, "Нет детализации за период");
        Matcher m = Pattern.compile("\"volume\":([-0-9.E]+),\"amount\":([-0-9.E]+)").matcher(rows);
        m.find();
        return pdf("ODN detail", "Account " + a.number, "Period " + period, "Volume " + m.group(1) + " kWh", "Amount " + m.group(2) + " RUB");
    }

    static String odnDetail(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        String email = form.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) return error(3, "Неверный адрес электронной почты");
        String period = form.getOrDefault("date", "");
        if (odnRows(AccountEndpoints.ACCOUNTS.get(number), period).isEmpty()) return coded(52, "За " + period + " детализации ОДН нет");
        MAILS.add(new Mail(number, "odn", email, period));
        return coded(0, "Детализация ОДН за " + period + " отправлена на " + email);
    }

    static boolean personOf(AccountEndpoints.Account a, String personId) {
        return personId != null && !personId.isEmpty() && a.tables.getOrDefault("person", "").contains("\"person_id\":\"" + personId + "\"");
    }

    static String paymentReport(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        String email = form.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) return error(3, "Неверный адрес электронной почты");
        if (!personOf(a, form.get("person_id"))) return error(3, "Не выбран житель");
        if (!a.tables.getOrDefault("provider", "").contains("\"provider_id\":" + form.get("provider_id") + ",")) return error(3, "Не выбран поставщик");
        String begin = form.getOrDefault("begin_date", "");
        String end = form.getOrDefault("end_date", "");
        if (begin.compareTo(end) > 0) return coded(52, "Начало периода позже его конца");
        MAILS.add(new Mail(number, "payment_report", email, begin + ".." + end + " " + form.get("person_id") + " " + form.get("provider_id")));
        return coded(0, "Отчёт о платежах за " + begin + " – " + end + " отправлен на " + email);
    }

    static String certDebt(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return error(5, SESSION);
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        String email = form.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) return error(3, "Неверный адрес электронной почты");
        if (!personOf(a, form.get("person_id"))) return error(3, "Не выбран житель");
        String last = LocalDate.now().withDayOfMonth(1).toString();
        for (String p : new String[]{last, LocalDate.now().withDayOfMonth(1).minusMonths(1).toString()}) {
            double[] sum = balance(a, p);
            if (sum != null) {
                if (sum[1] < 0) return coded(52, String.format(Locale.US, "Справка не выдана: задолженность %.2f ₽", -sum[1]));
                break;
            }
        }
        // Each meter of the account needs a reading taken this month.
        List<String> missing = new ArrayList<>();
        for (CountvalEndpoints.Meter m : CountvalEndpoints.METERS.values()) {
            if (!m.account.equals(number)) continue;
            boolean taken = false;
            for (CountvalEndpoints.Reading r : m.readings) taken |= r.date.compareTo(last) >= 0;
            if (!taken) missing.add(m.cplugId);
        }
        if (!missing.isEmpty()) {
            StringBuilder data = new StringBuilder();
            for (String id : missing) data.append(data.length() == 0 ? "" : ",").append(quote(id));
            return "{\"code\":51,\"message\":\"Для справки передайте показания приборов учёта за текущий месяц\",\"data\":[" + data + "]}";
        }
        String today = LocalDate.now().toString();
        for (Mail mail : MAILS) {
            if (mail.account.equals(number) && mail.kind.equals("cert_debt") && mail.details.startsWith(today)) {
                return coded(54, "Справка уже заказана сегодня и отправлена на " + mail.email);
            }
        }
        MAILS.add(new Mail(number, "cert_debt", email, today + " " + form.get("person_id")));
        return coded(0, "Справка об отсутствии задолженности отправлена на " + email);
    }

    /** A one-page PDF with the lines of text (ASCII), with a correct cross-reference table. */
    static String pdf(String... lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String line : lines) content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.US_ASCII).length + " >>\nstream\n" + content + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}
