package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stub server: the payment service (billing) and the fiscal receipts.
 *
 * Creating an order: payhub payment/ {authToken (from payhub settings/), account, payment_method
 * acq|sbp, db, service_arr_i, amount_arr_i, bonus_service_arr_i, bonus_amount_arr_i, bonus_total,
 * recurrent, max_sum, phone, email, return_url} answers {"error":false,"order_id","payment_url"}
 * (the card form, or an SBP QR link for sbp), or {"error":true,"type","details"}: Unauthorized,
 * ValidationError (no amount), NoPersonalData (neither phone nor email). The direct gateways, on
 * every path the code builds for its regions (…/acquire/create, …/sbp/create, …/sberpay/create,
 * all served by their last segment "create"), take the same fields; the pay system is the last
 * part of the return_url's paydata (vp, sber, sbp, sberpay). They answer XML &lt;formUrl&gt; (vp,
 * response_format=xml), JSON formUrl (sber), qrUrl (sbp), externalParams.sbolDeepLink (sberpay),
 * or errorCode ("Params must contain email or phone", or another refusal).
 *
 * Checking an order (every …/check path, and payhub check/): order_id + authToken (payhub) →
 * {"status": 2 paid, 1 unpaid}; orderId (SBP) → {"orderStatus": "0" paid, "1" unpaid}; txn_id
 * (sber, sberpay) → {"orderStatus": 2 paid, 0 unpaid}; an unknown order → {"errorCode"}.
 * Billing answers unpaid until a test marks the order paid with markPaid, as the bank would; the
 * paid order then comes with the account's next sync (get_data tables payment and paymentdist,
 * the lower debt in balance, and an autopayment in recurrent when the payment asked for one).
 *
 * get_receipt_ofd?format=json {token, uuid} → {"result": the receipt's address} for a paid
 * order of the token's account, or {"error":{"code","message"}}.
 */
public final class PaymentEndpoints {
    /** An order as billing keeps it. */
    public static final class Order {
        public final String id;
        public final String account;
        /** acq, sbp or sberpay for payhub; vp, sber, sbp or sberpay for the direct gateways. */
        public final String method;
        public final boolean payhub;
        /** Service code → amount in rubles, as the app sent them. */
        public final Map<String, Double> amounts = new LinkedHashMap<>();
        public final Map<String, Double> bonusAmounts = new LinkedHashMap<>();
        public final int bonusTotal;
        public final boolean recurrent;
        public final double maxSum;
        public final String returnUrl;
        public final String ofdId;
        public volatile boolean paid;

        Order(String id, String account, String method, boolean payhub, Map<String, String> form) {
            this.id = id;
            this.account = account;
            this.method = method;
            this.payhub = payhub;
            for (int i = 0; form.containsKey("service_arr_" + i); i++) {
                amounts.put(form.get("service_arr_" + i), number(form.get("amount_arr_" + i)));
            }
            for (int i = 0; form.containsKey("bonus_service_arr_" + i); i++) {
                bonusAmounts.put(form.get("bonus_service_arr_" + i), number(form.get("bonus_amount_arr_" + i)));
            }
            bonusTotal = (int) number(form.get("bonus_total"));
            recurrent = "True".equalsIgnoreCase(form.get("recurrent"));
            maxSum = number(form.get("max_sum"));
            returnUrl = String.valueOf(form.get("return_url"));
            ofdId = "ofd-" + id;
        }

        /** What the payer pays, in rubles. */
        public double sum() {
            double sum = 0;
            for (double amount : amounts.values()) sum += amount;
            return Math.round(sum * 100) / 100.0;
        }
    }

    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    static volatile String lastOrder;
    static int orderSeq;

    private PaymentEndpoints() {
    }

    public static void register(StubServer server) {
        ORDERS.clear();
        lastOrder = null;
        orderSeq = 5000;
        server.on("payment", PaymentEndpoints::payhubPayment);
        server.on("create", PaymentEndpoints::create);
        server.on("check", PaymentEndpoints::check);
        server.on("get_receipt_ofd", PaymentEndpoints::receipt);
    }

    // ---- helpers for tests ----

    /** The id of the last order created, or null. */
    public static String lastOrder() {
        return lastOrder;
    }

    public static Order order(String id) {
        return ORDERS.get(id);
    }

    /**
     * The bank reports the order paid: checks answer paid from now on, and the account's next sync
     * brings the payment (with its receipt), the lower debt and, for a recurrent card payment, the
     * autopayment.
     */
    public static void markPaid(String id) {
        Order o = ORDERS.get(id);
        if (o.paid) return;
        o.paid = true;
        if (AgentEndpoints.paid(o)) return;
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(o.account);
        String date = LocalDate.now().toString();
        String title = o.method.equals("sbp") ? "Оплата через СБП" : o.method.equals("sberpay") ? "Оплата SberPay" : "Оплата банковской картой";
        append(a, "payment", "{\"org_id\":" + a.orgId + ",\"account_no\":\"" + o.account + "\",\"payment_id\":\"" + o.id
                + "\",\"pay_date\":\"" + date + "\",\"title\":\"" + title + "\",\"summ\":" + o.sum() + ",\"ofd_id\":\"" + o.ofdId + "\"}");
        for (Map.Entry<String, Double> amount : o.amounts.entrySet()) {
            String service = serviceRow(a, amount.getKey());
            if (service == null) continue;
            append(a, "paymentdist", "{\"org_id\":" + a.orgId + ",\"account_no\":\"" + o.account + "\",\"payment_id\":\"" + o.id
                    + "\",\"provider_id\":" + field(service, "provider_id") + ",\"service_id\":" + field(service, "service_id")
                    + ",\"summ\":" + amount.getValue() + "}");
        }
        String balance = a.tables.get("balance");
        Matcher last = Pattern.compile("\"end_balance\":(-?[0-9.Ee]+)\\}\\]$").matcher(balance);
        if (last.find()) {
            AccountEndpoints.setLastBalance(o.account, Math.round((Double.parseDouble(last.group(1)) + o.sum()) * 100) / 100.0);
        }
        if (o.recurrent) {
            AccountExtrasEndpoints.setAutopayment(o.account, "4276 **** **** 1234", o.maxSum, LocalDate.now().plusMonths(1).withDayOfMonth(9).toString());
        }
    }

    /** The server forgets every session it handed out (the app's stored tokens stop working). */
    public static void endSessions() {
        AccountEndpoints.TOKENS.clear();
    }

    /** The account's phone and e-mail as the company holds them (the app reads them at its next sync). */
    public static void setContacts(String number, String phone, String email) {
        AccountEndpoints.ACCOUNTS.get(number).row.put("phone", phone);
        AccountEndpoints.ACCOUNTS.get(number).row.put("email", email);
    }

    /**
     * Where the payment service sends the payer back when the order is done: the order's return
     * address with the order's id (order_id for payhub and SBP, txn_id for Sber).
     */
    public static String resultLink(String id) {
        Order o = ORDERS.get(id);
        String key = o.method.startsWith("sber") && !o.payhub ? "txn_id" : "order_id";
        return o.returnUrl + (o.returnUrl.contains("?") ? "&" : "?") + key + "=" + id;
    }

    /** The acquiring gateway's own result page for an order, with the gateway's result code. */
    public static String gatewayResult(String id, int result) {
        Order o = ORDERS.get(id);
        return "https://lk.payments.example/payresult?paydata=" + paydata(o.returnUrl) + "&result=" + result;
    }

    // ---- endpoints ----

    /** payhub payment/: a card form or an SBP QR link for a new order, or an error with details. */
    static String payhubPayment(Map<String, String> form) {
        String number = AccountExtrasEndpoints.PAYHUB_TOKENS.get(String.valueOf(form.get("authToken")));
        if (number == null || !number.equals(form.get("account"))) {
            return "{\"error\":true,\"type\":\"Unauthorized\",\"details\":\"Нет доступа к лицевому счёту\"}";
        }
        String method = String.valueOf(form.get("payment_method"));
        if (!method.equals("acq") && !method.equals("sbp")) {
            return "{\"error\":true,\"type\":\"BadRequest\",\"details\":\"Способ оплаты недоступен: " + method + "\"}";
        }
        if (blank(form.get("phone")) && blank(form.get("email"))) {
            return "{\"error\":true,\"type\":\"NoPersonalData\",\"details\":\"Укажите телефон или электронную почту\"}";
        }
        Order o = newOrder(number, method, true, form);
        if (o.amounts.isEmpty() || o.sum() < 1) {
            ORDERS.remove(o.id);
            return "{\"error\":true,\"type\":\"ValidationError\",\"details\":\"Сумма платежа должна быть не меньше 1 ₽\"}";
        }
        String url = method.equals("sbp") ? qrUrl(o)
                : "https://ph.payments.example/pay/" + o.id + "?return_url=" + URLEncoder.encode(o.returnUrl, StandardCharsets.UTF_8);
        return "{\"error\":false,\"order_id\":\"" + o.id + "\",\"payment_url\":\"" + url + "\"}";
    }

    /** …/acquire/create, …/sbp/create, …/sberpay/create: the gateway's address for a new order. */
    static String create(Map<String, String> form) {
        boolean xml = "xml".equals(form.get("response_format"));
        String number = String.valueOf(form.get("account"));
        if (!AccountEndpoints.ACCOUNTS.containsKey(number)) {
            return refusal(xml, "Лицевой счёт " + number + " не найден");
        }
        if (blank(form.get("phone")) && blank(form.get("email"))) {
            return refusal(xml, "Params must contain email or phone");
        }
        String paydata = paydata(String.valueOf(form.get("return_url")));
        String system = paydata.substring(paydata.lastIndexOf('_') + 1);
        if (!system.equals("vp") && !system.equals("sber") && !system.equals("sbp") && !system.equals("sberpay")) {
            return refusal(xml, "Unknown payment system");
        }
        Order o = newOrder(number, system, false, form);
        if (o.amounts.isEmpty() || o.sum() < 1) {
            ORDERS.remove(o.id);
            return refusal(xml, "Amount must be at least 1 RUB");
        }
        AgentEndpoints.ordered(o, form);
        String back = URLEncoder.encode(o.returnUrl, StandardCharsets.UTF_8);
        switch (system) {
            case "vp":
                String formUrl = "https://lk.payments.example/form/" + o.id + "?return_url=" + back;
                return xml ? "<response><orderId>" + o.id + "</orderId><formUrl>" + formUrl.replace("&", "&amp;") + "</formUrl></response>"
                        : "{\"orderId\":\"" + o.id + "\",\"formUrl\":\"" + formUrl + "\"}";
            case "sber":
                return "{\"orderId\":\"" + o.id + "\",\"formUrl\":\"https://securepayments.example/payment/" + o.id + "?return_url=" + back + "\"}";
            case "sbp":
                return "{\"orderId\":\"" + o.id + "\",\"qrUrl\":\"" + qrUrl(o) + "\"}";
            default:
                return "{\"orderId\":\"" + o.id + "\",\"externalParams\":{\"sbolDeepLink\":\"sberpay://invoicing/v2?bankInvoiceId=" + o.id
                        + "&operationType=App2App\"}}";
        }
    }

    /** Every …/check path: the order's status in the form its pay system reports it. */
    static String check(Map<String, String> form) {
        if (form.containsKey("order_id")) {
            Order o = ORDERS.get(String.valueOf(form.get("order_id")));
            String number = AccountExtrasEndpoints.PAYHUB_TOKENS.get(String.valueOf(form.get("authToken")));
            if (number == null) {
                return "{\"error\":true,\"type\":\"Unauthorized\",\"details\":\"Нет доступа к лицевому счёту\"}";
            }
            if (o == null || !o.account.equals(number)) {
                return "{\"error\":true,\"type\":\"NotFound\",\"details\":\"Заказ не найден\"}";
            }
            return "{\"order_id\":\"" + o.id + "\",\"status\":" + (o.paid ? 2 : 1) + "}";
        }
        if (form.containsKey("orderId")) {
            Order o = ORDERS.get(String.valueOf(form.get("orderId")));
            if (o == null) return "{\"errorCode\":\"Order not found\"}";
            return "{\"orderId\":\"" + o.id + "\",\"orderStatus\":\"" + (o.paid ? 0 : 1) + "\"}";
        }
        Order o = ORDERS.get(String.valueOf(form.get("txn_id")));
        if (o == null) return "{\"errorCode\":\"Order not found\"}";
        return "{\"orderId\":\"" + o.id + "\",\"orderStatus\":" + (o.paid ? 2 : 0) + "}";
    }

    /** token + uuid (the payment's ofd_id) → the receipt's address, or error{code,message}. */
    static String receipt(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return "{\"error\":{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}}";
        String uuid = String.valueOf(form.get("uuid"));
        for (Order o : ORDERS.values()) {
            if (o.paid && o.ofdId.equals(uuid) && o.account.equals(number)) {
                return "{\"result\":\"https://ofd.example/receipt/" + uuid + "\"}";
            }
        }
        return "{\"error\":{\"code\":\"3\",\"message\":\"Чек не найден\"}}";
    }

    // ---- the rest ----

    static synchronized Order newOrder(String number, String method, boolean payhub, Map<String, String> form) {
        Order o = new Order(String.valueOf(++orderSeq), number, method, payhub, form);
        ORDERS.put(o.id, o);
        lastOrder = o.id;
        return o;
    }

    static String qrUrl(Order o) {
        return "https://qr.nspk.ru/AS10" + o.id + "?type=02&bank=100000000111&sum=" + Math.round(o.sum() * 100) + "&cur=RUB&crc=4F2A";
    }

    static String refusal(boolean xml, String message) {
        return xml ? "<response><code>3</code><message>" + message + "</message></response>"
                : "{\"errorCode\":\"" + message + "\"}";
    }

    /** The paydata parameter of a return address ("" when it has none). */
    static String paydata(String url) {
        Matcher m = Pattern.compile("[?&]paydata=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    /** The account's service row (as JSON text) with the given code (kod), or null. */
    static String serviceRow(AccountEndpoints.Account a, String kod) {
        Matcher m = Pattern.compile("\\{[^{}]*\"kod\":" + Pattern.quote(kod) + "(?![0-9])[^{}]*\\}").matcher(a.tables.getOrDefault("service", ""));
        return m.find() ? m.group() : null;
    }

    static String field(String row, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":(-?[0-9]+)").matcher(row);
        return m.find() ? m.group(1) : "0";
    }

    static void append(AccountEndpoints.Account a, String table, String row) {
        String rows = a.tables.getOrDefault(table, "[]");
        a.tables.put(table, rows.equals("[]") ? "[" + row + "]" : rows.substring(0, rows.length() - 1) + "," + row + "]");
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    static double number(String value) {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
