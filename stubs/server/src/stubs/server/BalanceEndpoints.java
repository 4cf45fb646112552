package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: the readings behind a balance period (lk/api2/api_countval_for_period)
 * and, for the balance page, an account with a second provider whose periods have readings. The
 * readings are kept per account and period; a period without readings is answered with an error.
 */
public final class BalanceEndpoints {
    /** account number → period (yyyy-MM-dd) → readings rows as JSON objects. */
    static final Map<String, Map<String, List<String>>> READINGS = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        READINGS.clear();
        server.on("api_countval_for_period", BalanceEndpoints::countvalForPeriod);
    }

    /**
     * Gives the account a second provider (water) next to the seeded one, with balance rows in the
     * same three periods; the electricity rows of the periods that have readings are marked
     * countval_exist, and the readings are stored for api_countval_for_period.
     */
    public static void addWaterProviderAndReadings(String number) {
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        int org = a.orgId;
        a.tables.put("provider", "[{\"org_id\":" + org + ",\"provider_id\":1,\"provider_name\":\"Энергосбыт\",\"main\":1},"
                + "{\"org_id\":" + org + ",\"provider_id\":2,\"provider_name\":\"Водоканал\",\"main\":0}]");
        a.tables.put("service", "[{\"org_id\":" + org + ",\"provider_id\":1,\"service_id\":1,\"kod\":1,\"service_name\":\"Электроэнергия\",\"sort\":1},"
                + "{\"org_id\":" + org + ",\"provider_id\":2,\"service_id\":2,\"kod\":2,\"service_name\":\"Холодная вода\",\"sort\":2}]");
        String[] periods = {"2026-10-01", "2026-11-01", "2026-12-01"};
        StringBuilder balance = new StringBuilder("[");
        Map<String, List<String>> readings = new LinkedHashMap<>();
        for (int i = 0; i < periods.length; i++) {
            boolean withReadings = i > 0;
            balance.append(i == 0 ? "" : ",")
                    .append(row(org, number, 1, 1, periods[i], 1200 + i * 100, withReadings))
                    .append(',').append(row(org, number, 2, 2, periods[i], 300, false));
            if (withReadings) {
                int previous = 15000 + i * 150;
                readings.put(periods[i], List.of(
                        "{\"cplug_id\":\"701\",\"counter_no\":\"E-5521\",\"countype_abbr\":\"Общий день\",\"scale_abbr\":\"кВт·ч\",\"digits\":\"6\",\"ct\":\"1\","
                        + "\"countval_nval\":\"" + (previous + 150) + "\",\"countval_pval\":\"" + previous + "\",\"amount\":\"150\",\"calc\":\"1\"}",
                        "{\"cplug_id\":\"702\",\"counter_no\":\"E-5522\",\"countype_abbr\":\"Ночь\",\"scale_abbr\":\"кВт·ч\",\"digits\":\"6\",\"ct\":\"2\","
                        + "\"countval_nval\":\"" + (4000 + i * 40) + "\",\"countval_pval\":\"" + (3960 + i * 40) + "\",\"amount\":\"40\",\"calc\":\"1\"}"));
            }
        }
        a.tables.put("balance", balance.append("]").toString());
        READINGS.put(number, readings);
    }

    /** The company withdraws the readings of one period (the balance row still says it has some). */
    public static void forgetReadings(String number, String period) {
        READINGS.get(number).remove(period);
    }

    static String row(int org, String number, int provider, int service, String period, double accruals, boolean readings) {
        return "{\"org_id\":" + org + ",\"account_no\":\"" + number + "\",\"provider_id\":" + provider + ",\"service_id\":" + service
                + ",\"period\":\"" + period + "\",\"begin_balance\":0,\"accruals\":" + accruals + ",\"receipts\":0,\"end_balance\":" + (-accruals)
                + ",\"countval_exist\":" + (readings ? 1 : 0) + "}";
    }

    /** token + period → result[] of the readings, or error{code,message}. */
    static String countvalForPeriod(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return "{\"error\":{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}}";
        List<String> rows = READINGS.getOrDefault(number, Map.of()).get(String.valueOf(form.get("period")));
        if (rows == null) return "{\"error\":{\"code\":\"3\",\"message\":\"Показаний за этот период нет\"}}";
        return "{\"result\":[" + String.join(",", rows) + "]}";
    }
}
