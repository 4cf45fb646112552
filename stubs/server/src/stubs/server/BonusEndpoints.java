package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: the company's bonus programme. lk/api2/get_bonus_info?format=json
 * {token} answers the account's points and rates (flat JSON, as the app reads it with Gson);
 * join_bonus_program {token} enrols the account (code/message); spend_bonus {token, amount, summ}
 * pays the fines debt with points; check_bonus_account {token, account_check} names the receiver
 * of a transfer (result) and bonus_transfer {token, account_to, amount_from, amount_to} moves the
 * points. Spending and transferring lower the balance the next call and the next sync return.
 * The programme reaches the app through the account's sync tables (get_data): bonus_card,
 * bonus_events, bonus_transfer, bonus_settings, bonus_partners, bonus_accrual_types and
 * bonus_spend_types; the account row's bonus_points is 1 while the programme is offered to it.
 * Each server starts with no programme on any account: tests offer it and enrol accounts with
 * the static helpers below.
 */
public final class BonusEndpoints {
    /** Points per ruble when paying services, and when paying fines. */
    public static final int PAYMENT_RATE = 1;
    public static final int FINES_RATE = 10;
    /**
     * The commission (percent) on transferred points: the receiver gets the rest. The app shows
     * the receiver's share as 100 - transfer_percent and sends the commission it computed as
     * amount_to.
     */
    public static final int TRANSFER_PERCENT = 10;
    /** The smallest transfer, in points, as the app checks it. */
    public static final int TRANSFER_MINIMUM = 10;

    static final String SESSION_ERROR = "{\"error\":{\"code\":\"5\",\"message\":\"Сессия устарела, войдите снова\"}}";

    /** One event on a bonus account, as the bonus_events row (and bonus_transfer row) it becomes. */
    static final class Event {
        String number;
        String date;
        int amount;
        int type;
        String partner = "";
        int accrualType;
        int spendType;
        String accountTo;
        int transfer;
        int discount;
    }

    /** An account's programme state: offered, enrolled (card), its points, events and fines. */
    static final class Program {
        String card;
        int points;
        int toBurn;
        String burnDate;
        final List<Event> events = new ArrayList<>();
        /** Fines debt in kopecks, and the service and balance tables as they were without it. */
        long finesKopecks;
        String baseService;
        String baseBalance;
    }

    static final Map<String, Program> PROGRAMS = new ConcurrentHashMap<>();
    static int eventSeq;

    public static void register(StubServer server) {
        PROGRAMS.clear();
        eventSeq = 1000;
        server.on("get_bonus_info", BonusEndpoints::bonusInfo);
        server.on("join_bonus_program", BonusEndpoints::join);
        server.on("spend_bonus", BonusEndpoints::spend);
        server.on("check_bonus_account", BonusEndpoints::checkAccount);
        server.on("bonus_transfer", BonusEndpoints::transfer);
    }

    // ---- helpers for tests ----

    /** The company offers its programme to the account: rules, partners and types come with the sync. */
    public static void offer(String number) {
        PROGRAMS.computeIfAbsent(number, n -> new Program());
        publish(number);
    }

    /**
     * The account is in the programme with a card (EAN-13 from its number) and the given points,
     * received as a welcome bonus and for paying on time; 30 of them burn at the end of next month.
     */
    public static void enrol(String number, int points) {
        Program p = PROGRAMS.computeIfAbsent(number, n -> new Program());
        p.card = ean13("2990" + number.substring(1));
        p.points = points;
        p.toBurn = Math.min(30, points);
        p.burnDate = LocalDate.now().plusMonths(1).withDayOfMonth(1).minusDays(1).toString();
        p.events.clear();
        int welcome = Math.min(100, points);
        p.events.add(accrual("2026-10-05", welcome, 2));
        if (points > welcome) p.events.add(accrual("2026-11-20", points - welcome, 1));
        publish(number);
    }

    /** The account owes fines (service kod 20 of the main provider) in the last period. */
    public static void addFines(String number, double rubles) {
        Program p = PROGRAMS.computeIfAbsent(number, n -> new Program());
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        if (p.baseService == null) {
            p.baseService = a.tables.get("service");
            p.baseBalance = a.tables.get("balance");
        }
        p.finesKopecks = Math.round(rubles * 100);
        publish(number);
    }

    /** The account's points as the server holds them. */
    public static int points(String number) {
        return PROGRAMS.get(number).points;
    }

    /** The account's fines debt in rubles as the server holds it. */
    public static double fines(String number) {
        return PROGRAMS.get(number).finesKopecks / 100.0;
    }

    /** The account leaves the programme on the server (for instance on another device). */
    public static void withdraw(String number) {
        Program p = PROGRAMS.get(number);
        p.card = null;
        p.points = 0;
        p.events.clear();
        publish(number);
    }

    /** The account's points change on the server without the app knowing (spent elsewhere). */
    public static void setPoints(String number, int points) {
        PROGRAMS.get(number).points = points;
        publish(number);
    }

    // ---- endpoints ----

    /** token → the account's points and rates, or error{code,message}. */
    static String bonusInfo(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        Program p = PROGRAMS.get(number);
        if (p == null || p.card == null) return notMember();
        return "{\"bonus_saldo\":" + p.points + ",\"payment_exchange_rate\":" + PAYMENT_RATE
                + ",\"fines_payment_exchange_rate\":" + FINES_RATE + ",\"transfer_percent\":" + TRANSFER_PERCENT
                + ",\"limit\":[{\"service_code\":40,\"limit_percent\":50,\"priority\":1}]}";
    }

    /** token → code 0 and the account enrolled; not offered or already in → code + message. */
    static String join(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        Program p = PROGRAMS.get(number);
        if (p == null) return "{\"code\":\"3\",\"message\":\"Бонусная программа для этого лицевого счёта недоступна\"}";
        if (p.card != null) return "{\"code\":\"2\",\"message\":\"Вы уже участвуете в бонусной программе\"}";
        enrol(number, 100);
        return "{\"code\":\"0\",\"message\":\"Вы стали участником бонусной программы\"}";
    }

    /**
     * token + amount (points) + summ (rubles) → code 0: the points are spent on the fines debt.
     * A wrong amount → code 3; more points than the account has, or more rubles than the fines
     * debt → code 1001 (the app shows the rejection).
     */
    static String spend(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        Program p = PROGRAMS.get(number);
        if (p == null || p.card == null) return "{\"code\":\"4\",\"message\":\"Лицевой счёт не участвует в бонусной программе\"}";
        int amount = parse(form.get("amount"));
        int summ = parse(form.get("summ"));
        if (summ <= 0 || amount != summ * FINES_RATE) {
            return "{\"code\":\"3\",\"message\":\"Неверное количество баллов\"}";
        }
        if (amount > p.points) {
            return "{\"code\":\"1001\",\"message\":\"Недостаточно баллов: на счёте " + p.points + "\"}";
        }
        if (summ * 100L > p.finesKopecks + 99) {
            return "{\"code\":\"1001\",\"message\":\"Сумма больше задолженности по пеням\"}";
        }
        p.points -= amount;
        p.toBurn = Math.min(p.toBurn, p.points);
        p.finesKopecks = Math.max(0, p.finesKopecks - summ * 100L);
        Event e = event(-amount, 2);
        e.partner = "CYRITOR";
        e.spendType = 1;
        p.events.add(e);
        publish(number);
        return "{\"code\":\"0\",\"message\":\"Платёж принят\"}";
    }

    /** token + account_check → result: the receiver's address; an unknown or unfit receiver → error. */
    static String checkAccount(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        String refused = refuseReceiver(number, String.valueOf(form.get("account_check")).trim());
        if (refused != null) return refused;
        String to = String.valueOf(form.get("account_check")).trim();
        return "{\"result\":\"" + AccountEndpoints.ACCOUNTS.get(to).row.get("addr") + "\"}";
    }

    /**
     * token + account_to + amount_from + amount_to → result OK: amount_from points leave the
     * account, amount_to of them (TRANSFER_PERCENT) is the commission and the receiver gets the
     * rest. Below the minimum or over the balance → error{code,message}; a wrong commission → error.
     */
    static String transfer(Map<String, String> form) {
        String number = AccountEndpoints.accountOf(form.get("token"));
        if (number == null) return SESSION_ERROR;
        String to = String.valueOf(form.get("account_to")).trim();
        String refused = refuseReceiver(number, to);
        if (refused != null) return refused;
        Program from = PROGRAMS.get(number);
        int amountFrom = parse(form.get("amount_from"));
        int amountTo = parse(form.get("amount_to"));
        if (amountFrom < TRANSFER_MINIMUM) {
            return "{\"error\":{\"code\":\"3\",\"message\":\"Минимальное количество для передачи — " + TRANSFER_MINIMUM + " баллов\"}}";
        }
        if (amountFrom > from.points) {
            return "{\"error\":{\"code\":\"1001\",\"message\":\"Недостаточно баллов: на счёте " + from.points + "\"}}";
        }
        if (amountTo != Math.round(amountFrom * TRANSFER_PERCENT / 100.0)) {
            return "{\"error\":{\"code\":\"3\",\"message\":\"Неверная комиссия за передачу\"}}";
        }
        from.points -= amountFrom;
        from.toBurn = Math.min(from.toBurn, from.points);
        Event sent = event(-amountFrom, 2);
        sent.partner = "CYRITOR";
        sent.spendType = 2;
        sent.accountTo = to;
        sent.transfer = amountFrom - amountTo;
        sent.discount = amountTo;
        from.events.add(sent);
        Program receiver = PROGRAMS.get(to);
        receiver.points += amountFrom - amountTo;
        receiver.events.add(accrualToday(amountFrom - amountTo, 3));
        publish(number);
        publish(to);
        return "{\"result\":\"OK\"}";
    }

    /** The refusal of a transfer receiver, or null when the receiver may get points. */
    static String refuseReceiver(String number, String to) {
        Program from = PROGRAMS.get(number);
        if (from == null || from.card == null) {
            return "{\"error\":{\"code\":\"4\",\"message\":\"Лицевой счёт не участвует в бонусной программе\"}}";
        }
        if (!AccountEndpoints.ACCOUNTS.containsKey(to)) {
            return "{\"error\":{\"code\":\"2\",\"message\":\"Лицевой счёт " + to + " не найден\"}}";
        }
        if (to.equals(number)) {
            return "{\"error\":{\"code\":\"2\",\"message\":\"Нельзя передать баллы на свой лицевой счёт\"}}";
        }
        Program receiver = PROGRAMS.get(to);
        if (receiver == null || receiver.card == null) {
            return "{\"error\":{\"code\":\"2\",\"message\":\"Лицевой счёт " + to + " не участвует в бонусной программе\"}}";
        }
        return null;
    }

    static String notMember() {
        return "{\"error\":{\"code\":\"4\",\"message\":\"Лицевой счёт не участвует в бонусной программе\"}}";
    }

    // ---- the sync tables ----

    static Event event(int amount, int type) {
        Event e = new Event();
        e.number = String.valueOf(++eventSeq);
        e.date = LocalDate.now().toString();
        e.amount = amount;
        e.type = type;
        return e;
    }

    static Event accrual(String date, int amount, int accrualType) {
        Event e = event(amount, 1);
        e.date = date;
        e.accrualType = accrualType;
        return e;
    }

    static Event accrualToday(int amount, int accrualType) {
        return accrual(LocalDate.now().toString(), amount, accrualType);
    }

    /** Puts the account's programme into the tables its next sync answers. */
    static void publish(String number) {
        Program p = PROGRAMS.get(number);
        AccountEndpoints.Account a = AccountEndpoints.ACCOUNTS.get(number);
        int org = a.orgId;
        a.row.put("bonus_points", 1);
        a.tables.put("bonus_card", p.card == null ? "[]"
                : "[{\"account_no\":\"" + number + "\",\"program_name\":\"Бонусы Энергосбыта\",\"points\":" + p.points
                + ",\"card_number\":\"" + p.card + "\",\"to_burn\":" + p.toBurn + ",\"burn_date\":\"" + p.burnDate + "\"}]");
        StringBuilder events = new StringBuilder("[");
        StringBuilder transfers = new StringBuilder("[");
        for (Event e : p.events) {
            if (events.length() > 1) events.append(',');
            events.append("{\"org_id\":").append(org).append(",\"account_no\":\"").append(number)
                    .append("\",\"event_number\":\"").append(e.number).append("\",\"date_time\":\"").append(e.date)
                    .append("\",\"amount\":").append(e.amount).append(",\"event_type\":").append(e.type)
                    .append(",\"partner_code\":\"").append(e.partner).append("\",\"accrual_type_id\":").append(e.accrualType)
                    .append(",\"spend_type_id\":").append(e.spendType).append('}');
            if (e.accountTo != null) {
                if (transfers.length() > 1) transfers.append(',');
                transfers.append("{\"org_id\":").append(org).append(",\"account_no\":\"").append(number)
                        .append("\",\"event_number\":\"").append(e.number).append("\",\"account_to\":\"").append(e.accountTo)
                        .append("\",\"transfer\":").append(e.transfer).append(",\"discount\":").append(e.discount).append('}');
            }
        }
        a.tables.put("bonus_events", events.append(']').toString());
        a.tables.put("bonus_transfer", transfers.append(']').toString());
        a.tables.put("bonus_settings", "[{\"org_id\":" + org + ",\"bonus_accrual_type\":\"1 балл за каждые 10 ₽, оплаченные до 10 числа|"
                + "100 приветственных баллов за вступление\",\"bonus_usage_type\":\"Оплата пеней: " + FINES_RATE + " баллов = 1 ₽|"
                + "Скидки у наших партнёров|Передача баллов другому лицевому счёту\"}]");
        a.tables.put("bonus_partners", "[{\"org_id\":" + org + ",\"partner_code\":\"CYRITOR\",\"partner_name\":\"Энергосбыт\",\"descr\":\"Оплата пеней баллами\",\"image\":\"\",\"url\":\"\",\"active\":1},"
                + "{\"org_id\":" + org + ",\"partner_code\":\"KAFE\",\"partner_name\":\"Кафе «Уют»\",\"descr\":\"Скидка 10% по бонусной карте\",\"image\":\"\",\"url\":\"https://cafe.example/bonus\",\"active\":1},"
                + "{\"org_id\":" + org + ",\"partner_code\":\"OPTIKA\",\"partner_name\":\"Оптика «Зоркий глаз»\",\"descr\":\"Оплата баллами до 30% покупки\",\"image\":\"\",\"url\":\"https://optika.example/\",\"active\":1},"
                + "{\"org_id\":" + org + ",\"partner_code\":\"OLD\",\"partner_name\":\"Бывший партнёр\",\"descr\":\"Договор закончился\",\"image\":\"\",\"url\":\"https://old.example/\",\"active\":0}]");
        a.tables.put("bonus_accrual_types", "[{\"org_id\":" + org + ",\"accrual_type_id\":1,\"accrual_type_name\":\"Своевременная оплата\"},"
                + "{\"org_id\":" + org + ",\"accrual_type_id\":2,\"accrual_type_name\":\"Приветственные баллы\"},"
                + "{\"org_id\":" + org + ",\"accrual_type_id\":3,\"accrual_type_name\":\"Баллы в подарок\"}]");
        a.tables.put("bonus_spend_types", "[{\"org_id\":" + org + ",\"spend_type_id\":1,\"spend_type_name\":\"Оплата пеней\"},"
                + "{\"org_id\":" + org + ",\"spend_type_id\":2,\"spend_type_name\":\"Передача баллов\"}]");
        if (p.baseService != null) {
            a.tables.put("service", p.baseService.substring(0, p.baseService.lastIndexOf(']'))
                    + ",{\"org_id\":" + org + ",\"provider_id\":1,\"service_id\":20,\"kod\":20,\"service_name\":\"Пени\",\"sort\":9}]");
            a.tables.put("balance", "[{\"org_id\":" + org + ",\"account_no\":\"" + number + "\",\"provider_id\":1,\"service_id\":20,"
                    + "\"period\":\"2026-12-01\",\"begin_balance\":0,\"accruals\":0,\"receipts\":0,\"fines\":" + p.finesKopecks / 100.0
                    + ",\"end_balance\":" + (-p.finesKopecks / 100.0) + "}," + p.baseBalance.substring(1));
        }
    }

    static int parse(String value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The 12 digits with their EAN-13 check digit. */
    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }
}
