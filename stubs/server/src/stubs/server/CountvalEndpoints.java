package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: the account's meters and their readings, which the sync (get_data)
 * sends as tables cvaltype, countval, period_metrics and cplug_info, and the two calls that take
 * new readings.
 *
 * set_statement {token, cplug_id, date_add, value, version} stores one reading, so that the next
 * sync sends it; XML &lt;result&gt;OK&lt;/result&gt;, or &lt;code&gt;+&lt;message&gt; for an unknown
 * session or meter, an empty value (the app sends -1.0) or one below the previous reading.
 * cert_set_statement?format=json {token, cplug_id_arr_i, date_add_arr_i, value_arr_i} stores the
 * readings a no-debt certificate needs; JSON {"result": ...} or {"error": {"code", "message"}}
 * (22: a value below the previous reading).
 */
public final class CountvalEndpoints {
    /** A stored reading. */
    public static final class Reading {
        final String cplugId;
        public final String date;
        public final double value;
        final int cvaltypeId;

        Reading(String cplugId, String date, double value, int cvaltypeId) {
            this.cplugId = cplugId;
            this.date = date;
            this.value = value;
            this.cvaltypeId = cvaltypeId;
        }
    }

    /** A meter: its account, number, digits and service code (10: the app checks consumption). */
    static final class Meter {
        final String account;
        final String cplugId;
        final String name;
        final int digits;
        final int serviceKod;
        final List<Reading> readings = new ArrayList<>();

        Meter(String account, String cplugId, String name, int digits, int serviceKod) {
            this.account = account;
            this.cplugId = cplugId;
            this.name = name;
            this.digits = digits;
            this.serviceKod = serviceKod;
        }
    }

    static final Map<String, Meter> METERS = new ConcurrentHashMap<>();

    private CountvalEndpoints() {
    }

    public static void register(StubServer server) {
        METERS.clear();
        // The first seeded account has one meter with two readings taken before this month;
        // readings are taken on any day of the month.
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        addMeter("100200300", "cp1", "ПУ 7001", 5, 40);
        addReading("cp1", month.minusMonths(2).plusDays(24).toString(), 1200, 1);
        addReading("cp1", month.minusMonths(1).plusDays(24).toString(), 1350, 1);
        setPeriods("100200300", 1, 31);
        server.on("set_statement", CountvalEndpoints::setStatement);
        server.on("cert_set_statement", CountvalEndpoints::certSetStatement);
    }

    /** Adds a meter to the account (it reaches the app with its readings at the next sync). */
    public static void addMeter(String account, String cplugId, String name, int digits, int serviceKod) {
        METERS.put(cplugId, new Meter(account, cplugId, name, digits, serviceKod));
        publish(account);
    }

    /** Adds a reading the company took (type 1, a regular reading). */
    public static void addReading(String cplugId, String date, double value, int cvaltypeId) {
        Meter meter = METERS.get(cplugId);
        meter.readings.add(new Reading(cplugId, date, value, cvaltypeId));
        publish(meter.account);
    }

    /** The days of the month the account's company takes readings on, as one period. */
    public static void setPeriods(String account, int start, int stop) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(account);
        a.tables.put("period_metrics", "[{\"org_id\":" + a.orgId + ",\"start\":" + start + ",\"stop\":" + stop + "}]");
    }

    /** The readings the server holds for a meter, oldest first. */
    public static List<Reading> readings(String cplugId) {
        return METERS.get(cplugId).readings;
    }

    /** Puts the account's meters and readings into the tables the sync sends. */
    static synchronized void publish(String account) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(account);
        StringBuilder rows = new StringBuilder();
        StringBuilder info = new StringBuilder();
        int id = 1;
        for (Meter m : METERS.values()) {
            if (!m.account.equals(account)) continue;
            info.append(info.length() == 0 ? "" : ",").append("{\"account_no\":\"").append(account).append("\",\"cplug_id\":\"")
                    .append(m.cplugId).append("\",\"service_kod\":").append(m.serviceKod).append("}");
            for (Reading r : m.readings) {
                rows.append(rows.length() == 0 ? "" : ",").append("{\"account_no\":\"").append(account).append("\",\"countval_id\":").append(id++)
                        .append(",\"cplug_id\":\"").append(m.cplugId).append("\",\"cvaltype_id\":").append(r.cvaltypeId)
                        .append(",\"org_id\":").append(a.orgId).append(",\"counter_name\":\"").append(m.name).append("\",\"digits\":").append(m.digits)
                        .append(",\"countval_date\":\"").append(r.date).append("\",\"countval_nval\":").append(r.value).append("}");
            }
        }
        a.tables.put("cvaltype", "[{\"cvaltype_id\":1,\"org_id\":" + a.orgId + ",\"cvaltype_abbr\":\"Т1\",\"category\":3},"
                + "{\"cvaltype_id\":2,\"org_id\":" + a.orgId + ",\"cvaltype_abbr\":\"Контр.\",\"category\":1}]");
        a.tables.put("countval", "[" + rows + "]");
        a.tables.put("cplug_info", "[" + info + "]");
    }

    /** Why a reading can't be taken, or null. */
    static String refusal(Meter meter, String number, String value) {
        if (meter == null || !meter.account.equals(number)) return "Прибор учёта не найден";
        double v;
        try {
            v = Double.parseDouble(value);
        } catch (Exception e) {
            v = -1;
        }
        if (v < 0) return "Не указано показание";
        double previous = meter.readings.isEmpty() ? 0 : meter.readings.get(meter.readings.size() - 1).value;
        if (v < previous) return "Показание меньше предыдущего (" + previous + ")";
        return null;
    }

    static String setStatement(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return "<response><code>5</code><message>Сессия устарела, войдите снова</message></response>";
        Meter meter = METERS.get(String.valueOf(form.get("cplug_id")));
        String refusal = refusal(meter, number, form.get("value"));
        if (refusal != null) return "<response><code>3</code><message>" + refusal + "</message></response>";
        addReading(meter.cplugId, form.get("date_add"), Double.parseDouble(form.get("value")), 1);
        return "<response><result>OK</result></response>";
    }

    static String certSetStatement(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return "{\"error\":{\"code\":5,\"message\":\"Сессия устарела, войдите снова\"}}";
        List<String[]> taken = new ArrayList<>();
        for (int i = 0; form.containsKey("cplug_id_arr_" + i); i++) {
            Meter meter = METERS.get(form.get("cplug_id_arr_" + i));
            String refusal = refusal(meter, number, form.get("value_arr_" + i));
            if (refusal != null) return "{\"error\":{\"code\":22,\"message\":\"" + refusal + "\"}}";
            taken.add(new String[]{meter.cplugId, form.get("date_add_arr_" + i), form.get("value_arr_" + i)});
        }
        for (String[] t : taken) addReading(t[0], t[1], Double.parseDouble(t[2]), 1);
        return "{\"result\":\"OK\"}";
    }
}
