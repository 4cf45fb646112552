package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: payments to other providers through the company (agent payments).
 *
 * The providers the company collects for (agent_provider: id, code, name, icon, color, the
 * companies that offer it ches/bur/el, the fee in percent) with their services
 * (agent_serviceprovider), and each provider's own books: its accounts (provider account number
 * → address and the debt per service). A customer account holds references to provider accounts.
 *
 * lk/api_agent/get_data?format=json {token, account} answers, like lk/api2/get_data, the tables
 * the app stores: agent_provider, agent_serviceprovider, and for the token's account
 * agent_accountprovider (its references with address, debt and its date), agent_debtprovider
 * (the debt per service) and agent_payment (its payments to providers, with receipts). It is
 * registered as "api_agent/get_data", beside the account's own get_data.
 *
 * lk/api_agent/add_reference?format=json {token, provider_account, provider} adds a reference
 * when the provider has that account, lk/api_agent/delete_reference?format=json with the same
 * fields removes one; both answer {"code","message"}: 0 done, 5 session ended, 2 unknown provider,
 * 3 unknown account (the provider's message), 4 already added.
 *
 * Paying a provider account goes through the payment gateway (PaymentEndpoints' create, with
 * provider_account, provider_code and fee); an order that names a provider account is the
 * provider's: once paid (PaymentEndpoints.markPaid) it lowers that account's debt and comes into
 * its payment history at the next sync, and not into the customer account's own payments.
 */
public final class AgentEndpoints {
    static final String SESSION_ERROR = "{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}";

    /** A provider and its services (service id → name; hidden ones shown only with a debt). */
    static final class Provider {
        final int id;
        final String code;
        final String name;
        final int color;
        final int ches, bur, el;
        final double fee;
        final Map<Integer, String> services = new LinkedHashMap<>();
        final List<Integer> hidden = new ArrayList<>();
        /** The provider's books: account number → its address and debt per service id. */
        final Map<String, ProviderAccount> accounts = new LinkedHashMap<>();

        Provider(int id, String code, String name, int color, int ches, int bur, int el, double fee) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.color = color;
            this.ches = ches;
            this.bur = bur;
            this.el = el;
            this.fee = fee;
        }
    }

    /** An account in a provider's books. */
    static final class ProviderAccount {
        final String number;
        final String address;
        final Map<Integer, Double> debts = new LinkedHashMap<>();
        String debtDate = "01.12.2026";

        ProviderAccount(String number, String address) {
            this.number = number;
            this.address = address;
        }

        double total() {
            double sum = 0;
            for (double debt : debts.values()) sum += debt;
            return Math.round(sum * 100) / 100.0;
        }
    }

    /** A payment to a provider account, as its agent_payment row. */
    public static final class Payment {
        public final String account;
        public final String providerCode;
        public final String providerAccount;
        public final String regNum;
        public final String regDate;
        public final double amount;
        public final String description;
        public final String fileUrl;

        Payment(String account, String providerCode, String providerAccount, String regNum, String regDate, double amount, String description) {
            this.account = account;
            this.providerCode = providerCode;
            this.providerAccount = providerAccount;
            this.regNum = regNum;
            this.regDate = regDate;
            this.amount = amount;
            this.description = description;
            this.fileUrl = "https://ofd.example/receipt/" + regNum;
        }
    }

    /** An order of the payment gateway that pays a provider account. */
    public static final class AgentOrder {
        public final String providerAccount;
        public final String providerCode;
        public final double fee;

        AgentOrder(String providerAccount, String providerCode, double fee) {
            this.providerAccount = providerAccount;
            this.providerCode = providerCode;
            this.fee = fee;
        }
    }

    static final Map<String, Provider> PROVIDERS = new LinkedHashMap<>();
    /** Customer account → its references, "provider code/provider account", in the order added. */
    static final Map<String, List<String>> REFERENCES = new ConcurrentHashMap<>();
    static final List<Payment> PAYMENTS = new ArrayList<>();
    /** Gateway order id → the provider account it pays. */
    static final Map<String, AgentOrder> ORDERS = new ConcurrentHashMap<>();

    private AgentEndpoints() {
    }

    public static void register(StubServer server) {
        seed();
        server.on("api_agent/get_data", AgentEndpoints::getData);
        server.on("add_reference", AgentEndpoints::addReference);
        server.on("delete_reference", AgentEndpoints::deleteReference);
    }

    /** The providers, their books and the references as every server start has them. */
    static synchronized void seed() {
        PROVIDERS.clear();
        REFERENCES.clear();
        PAYMENTS.clear();
        ORDERS.clear();
        Provider water = provider(new Provider(1, "vodokanal", "Водоканал", 0xFF2196F3, 1, 0, 0, 1.0));
        water.services.put(101, "Холодное водоснабжение");
        water.services.put(102, "Водоотведение");
        water.services.put(103, "Поверка счётчика");
        water.hidden.add(103);
        ProviderAccount home = account(water, "7001001", "ул. Ленина, д. 1, кв. 5");
        home.debts.put(101, 350.20);
        home.debts.put(102, 120.00);
        account(water, "7001002", "пр. Мира, д. 12, кв. 40").debts.put(101, 80.00);
        Provider heat = provider(new Provider(2, "teplo", "Теплосеть", 0xFFF44336, 1, 1, 0, 0));
        heat.services.put(201, "Отопление");
        heat.services.put(202, "Горячее водоснабжение");
        ProviderAccount heated = account(heat, "T-55501", "ул. Ленина, д. 1, кв. 5");
        heated.debts.put(201, 1830.55);
        heated.debts.put(202, 410.10);
        Provider waste = provider(new Provider(3, "tko", "Чистый город", 0xFF4CAF50, 0, 1, 0, 0.5));
        waste.services.put(301, "Вывоз ТКО");
        account(waste, "300400", "ул. Ленина, д. 1, кв. 5").debts.put(301, 95.40);
        Provider gas = provider(new Provider(4, "gaz", "Газовая компания", 0xFFFF9800, 1, 0, 1, 0));
        gas.services.put(401, "Газоснабжение");
        account(gas, "G-1234", "пр. Мира, д. 12, кв. 40").debts.put(401, 0.0);
        reference("100200300", "vodokanal", "7001001");
        reference("100200300", "teplo", "T-55501");
        PAYMENTS.add(new Payment("100200300", "vodokanal", "7001001", "A-1001", "2026-11-20", 470.20, "Оплата банковской картой"));
    }

    static Provider provider(Provider p) {
        PROVIDERS.put(p.code, p);
        return p;
    }

    static ProviderAccount account(Provider p, String number, String address) {
        ProviderAccount a = new ProviderAccount(number, address);
        p.accounts.put(number, a);
        return a;
    }

    static void reference(String account, String provider, String providerAccount) {
        REFERENCES.computeIfAbsent(account, k -> new ArrayList<>()).add(provider + "/" + providerAccount);
    }

    // ---- helpers for tests ----

    /** The references the server holds for the customer account, as "provider code/provider account". */
    public static synchronized List<String> references(String account) {
        return new ArrayList<>(REFERENCES.getOrDefault(account, List.of()));
    }

    /** The reference goes on the server's side (as when it is removed on another device). */
    public static synchronized void dropReference(String account, String provider, String providerAccount) {
        REFERENCES.getOrDefault(account, new ArrayList<>()).remove(provider + "/" + providerAccount);
    }

    /** The provider's books change: the account's debt for a service (the app reads it at its next sync). */
    public static synchronized void setDebt(String provider, String providerAccount, int service, double amount) {
        PROVIDERS.get(provider).accounts.get(providerAccount).debts.put(service, amount);
    }

    /** The provider account's debt, in rubles. */
    public static synchronized double debt(String provider, String providerAccount) {
        return PROVIDERS.get(provider).accounts.get(providerAccount).total();
    }

    /** The gateway order that pays a provider account, or null when the order is the account's own. */
    public static AgentOrder order(String id) {
        return ORDERS.get(id);
    }

    /** The payments to a provider account, oldest first. */
    public static synchronized List<Payment> payments(String providerAccount) {
        List<Payment> found = new ArrayList<>();
        for (Payment p : PAYMENTS) {
            if (p.providerAccount.equals(providerAccount)) found.add(p);
        }
        return found;
    }

    // ---- the payment gateway's hooks ----

    /** A new gateway order: the provider account it pays is kept when the form names one. */
    static void ordered(PaymentEndpoints.Order o, Map<String, String> form) {
        if (PaymentEndpoints.blank(form.get("provider_account")) || PaymentEndpoints.blank(form.get("provider_code"))) return;
        ORDERS.put(o.id, new AgentOrder(form.get("provider_account"), form.get("provider_code"), PaymentEndpoints.number(form.get("fee"))));
    }

    /**
     * A paid order that pays a provider account: its amounts lower the account's debts (by service
     * id) and the payment joins the account's history. False for the customer account's own orders.
     */
    static synchronized boolean paid(PaymentEndpoints.Order o) {
        AgentOrder agent = ORDERS.get(o.id);
        if (agent == null) return false;
        Provider p = PROVIDERS.get(agent.providerCode);
        ProviderAccount a = p == null ? null : p.accounts.get(agent.providerAccount);
        if (a != null) {
            for (Map.Entry<String, Double> amount : o.amounts.entrySet()) {
                int service = (int) PaymentEndpoints.number(amount.getKey());
                if (a.debts.containsKey(service)) {
                    a.debts.put(service, Math.max(0, Math.round((a.debts.get(service) - amount.getValue()) * 100) / 100.0));
                }
            }
            a.debtDate = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        }
        String title = o.method.equals("sbp") ? "Оплата через СБП" : o.method.equals("sberpay") ? "Оплата SberPay" : "Оплата банковской картой";
        PAYMENTS.add(new Payment(o.account, agent.providerCode, agent.providerAccount, "A-" + o.id, LocalDate.now().toString(), o.sum(), title));
        return true;
    }

    // ---- endpoints ----

    /** api_agent/get_data: the agent tables for the token's account, or code 5. */
    static synchronized String getData(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        StringBuilder providers = new StringBuilder();
        StringBuilder services = new StringBuilder();
        for (Provider p : PROVIDERS.values()) {
            row(providers, "id", p.id, "code", p.code, "name", p.name, "icon", "images/agent/" + p.code + ".png", "color", p.color,
                    "ches", p.ches, "bur", p.bur, "el", p.el, "fee", p.fee);
            for (Map.Entry<Integer, String> s : p.services.entrySet()) {
                row(services, "id", s.getKey(), "code", String.valueOf(s.getKey()), "name", s.getValue(), "provider_id", p.id,
                        "not_show", p.hidden.contains(s.getKey()) ? 1 : 0);
            }
        }
        StringBuilder references = new StringBuilder();
        StringBuilder debts = new StringBuilder();
        for (String reference : REFERENCES.getOrDefault(number, List.of())) {
            Provider p = PROVIDERS.get(reference.substring(0, reference.indexOf('/')));
            ProviderAccount a = p.accounts.get(reference.substring(reference.indexOf('/') + 1));
            row(references, "agent_account", a.number, "provider_id", p.id, "account_no", number, "address", a.address,
                    "balance", a.total(), "update_time", a.debtDate);
            for (Map.Entry<Integer, Double> debt : a.debts.entrySet()) {
                row(debts, "agent_account", a.number, "provider_id", p.id, "service_id", debt.getKey(), "amount", debt.getValue());
            }
        }
        StringBuilder payments = new StringBuilder();
        for (Payment pm : PAYMENTS) {
            if (!pm.account.equals(number)) continue;
            row(payments, "agent_account", pm.providerAccount, "provider_id", PROVIDERS.get(pm.providerCode).id, "account_no", number,
                    "reg_num", pm.regNum, "reg_date", pm.regDate, "amount", pm.amount, "description", pm.description, "file_url", pm.fileUrl);
        }
        return "{\"result\":{\"account_no\":\"" + number + "\",\"tables\":{"
                + "\"agent_provider\":[" + providers + "],\"agent_serviceprovider\":[" + services + "],"
                + "\"agent_accountprovider\":[" + references + "],\"agent_debtprovider\":[" + debts + "],"
                + "\"agent_payment\":[" + payments + "]}}}";
    }

    /** add_reference: the provider must have the account, and the customer must not hold it yet. */
    static synchronized String addReference(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        Provider p = PROVIDERS.get(String.valueOf(form.get("provider")));
        if (p == null) return answer("2", "Поставщик не найден");
        String providerAccount = String.valueOf(form.get("provider_account")).trim();
        if (!p.accounts.containsKey(providerAccount)) {
            return answer("3", "Лицевой счёт " + providerAccount + " не найден у поставщика «" + p.name + "»");
        }
        List<String> held = REFERENCES.computeIfAbsent(number, k -> new ArrayList<>());
        if (held.contains(p.code + "/" + providerAccount)) return answer("4", "Лицевой счёт " + providerAccount + " уже добавлен");
        held.add(p.code + "/" + providerAccount);
        return answer("0", "Лицевой счёт добавлен");
    }

    /** delete_reference: removes a reference the customer holds. */
    static synchronized String deleteReference(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        String reference = form.get("provider") + "/" + String.valueOf(form.get("provider_account")).trim();
        if (!REFERENCES.getOrDefault(number, new ArrayList<>()).remove(reference)) {
            return answer("3", "Лицевой счёт " + form.get("provider_account") + " не привязан к лицевому счёту " + number);
        }
        return answer("0", "Лицевой счёт удалён");
    }

    // ---- the rest ----

    static String answer(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\"", "\\\"") + "\"}";
    }

    /** Appends one JSON row of name/value pairs to a list. */
    static void row(StringBuilder rows, Object... pairs) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1]);
        if (rows.length() > 0) rows.append(',');
        rows.append(AccountEndpoints.json(values));
    }
}
