package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stub server: registering a new online account (RegistrationActivity). The company's
 * books hold accounts that have no online account yet, each in a region ("ches", "bur", "el") and,
 * in region "el", at an address. check_account finds such an account; get_city, get_street,
 * get_house and get_flat list the region's addresses; check_address_reg compares the chosen address
 * with the books; registration stores the request and "sends" a confirmation code to the phone;
 * check_confirm_code takes that code, creates the account in AccountEndpoints.ACCOUNTS with a new
 * password and "sends" the password to the phone, so that the account can then sign in.
 */
public final class RegistrationEndpoints {
    /** An account in the company's books that has no online account yet. */
    static final class Book {
        final String number;
        final String region;
        final String owner;
        /** city, street, house, flat ("" for a house without flats); only region "el" checks it. */
        final String[] address;
        /** Whether the account takes part in the promotion (the app then asks for a promo code). */
        final boolean promo;

        Book(String number, String region, String owner, boolean promo, String... address) {
            this.number = number;
            this.region = region;
            this.owner = owner;
            this.promo = promo;
            this.address = address;
        }
    }

    /** A registration waiting for its confirmation code. */
    static final class Pending {
        final Map<String, String> form;
        final String code;
        final int files;

        Pending(Map<String, String> form, String code, int files) {
            this.form = form;
            this.code = code;
            this.files = files;
        }
    }

    static final Map<String, Book> BOOKS = new LinkedHashMap<>();
    /** Addresses of region "el": city → street → house → flats ("" alone: a house without flats). */
    static final Map<String, Map<String, Map<String, List<String>>>> ADDRESSES = new LinkedHashMap<>();
    public static final String PROMO_CODE = "ВЕСНА2027";

    static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    /** The last text "sent" to each phone (11 digits): the confirmation code, then the password. */
    static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** The registrations that reached the server, as their form fields (files as "&lt;file&gt;"). */
    public static final List<Map<String, String>> RECEIVED = new ArrayList<>();
    /** Accounts created by registration, removed when the server starts again. */
    static final List<String> CREATED = new ArrayList<>();
    private static int counter = 0;

    static {
        book(new Book("200100100", "ches", "Сидоров Пётр Ильич", false));
        book(new Book("200100101", "ches", "Орлова Мария Петровна", true));
        book(new Book("300100200", "el", "Бадмаев Очир Санджиевич", false, "Элиста", "ул. Ленина", "10", "5"));
        book(new Book("300100201", "el", "Манджиева Инна Бембеевна", false, "Элиста", "ул. Пушкина", "3", ""));
        street("Элиста", "ул. Ленина", "10", "1", "2", "3", "4", "5");
        street("Элиста", "ул. Ленина", "12", "1", "2");
        street("Элиста", "ул. Пушкина", "3", "");
        street("Лагань", "ул. Мира", "7", "1");
    }

    static void book(Book book) {
        BOOKS.put(book.number, book);
    }

    static void street(String city, String street, String house, String... flats) {
        ADDRESSES.computeIfAbsent(city, c -> new LinkedHashMap<>()).computeIfAbsent(street, s -> new LinkedHashMap<>())
                .put(house, List.of(flats));
    }

    public static void register(StubServer server) {
        for (String number : CREATED) AccountEndpoints.ACCOUNTS.remove(number);
        CREATED.clear();
        PENDING.clear();
        SMS.clear();
        RECEIVED.clear();
        server.on("check_account", RegistrationEndpoints::checkAccount);
        server.on("get_city", form -> list("city", ADDRESSES.keySet()));
        server.on("get_street", form -> list("street", streets(form).keySet()));
        server.on("get_house", form -> list("house_fixed", houses(form).keySet()));
        server.on("get_flat", form -> list("flat", houses(form).getOrDefault(form.get("house"), List.of())));
        server.on("check_address_reg", RegistrationEndpoints::checkAddress);
        server.on("registration", RegistrationEndpoints::registration);
        server.on("check_confirm_code", RegistrationEndpoints::checkCode);
    }

    /** The last text the server sent to the phone (11 digits, as the app sends it), or null. */
    public static String lastSms(String phone) {
        return SMS.get(phone);
    }

    static Map<String, Map<String, List<String>>> streets(Map<String, String> form) {
        return ADDRESSES.getOrDefault(form.get("city"), Map.of());
    }

    static Map<String, List<String>> houses(Map<String, String> form) {
        return streets(form).getOrDefault(form.get("street"), Map.of());
    }

    static String list(String key, Iterable<String> values) {
        StringBuilder out = new StringBuilder("{\"result\":[");
        for (String value : values) {
            if (out.charAt(out.length() - 1) != '[') out.append(',');
            out.append("{\"").append(key).append("\":\"").append(value).append("\"}");
        }
        return out.append("]}").toString();
    }

    static String xmlError(int code, String message) {
        return "<response><code>" + code + "</code><message>" + message + "</message></response>";
    }

    static String jsonError(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    /** The account of the books in the region, or the error to answer (XML) when there is none. */
    static Object find(String number, String region) {
        number = String.valueOf(number).trim();
        if (AccountEndpoints.ACCOUNTS.containsKey(number)) {
            return xmlError(2, "Лицевой счёт уже зарегистрирован. Войдите с паролем или восстановите его");
        }
        Book book = BOOKS.get(number);
        if (book == null || !book.region.equals(region)) {
            return xmlError(1, "Лицевой счёт не найден в выбранном регионе");
        }
        return book;
    }

    /** username, db → &lt;result&gt;OK&lt;/result&gt; and &lt;promo&gt;, or &lt;code&gt; + &lt;message&gt;. */
    static String checkAccount(Map<String, String> form) {
        Object found = find(form.get("username"), form.get("db"));
        if (found instanceof String) return (String) found;
        Book book = (Book) found;
        return "<response><result>OK</result><promo>" + (book.promo ? "OK" : "NO") + "</promo></response>";
    }

    /** account, region, city, street, house, flat → result true when they match the books. */
    static String checkAddress(Map<String, String> form) {
        Book book = BOOKS.get(String.valueOf(form.get("account")).trim());
        if (book == null || !book.region.equals(form.get("region")) || book.address.length < 4) {
            return jsonError(1, "Лицевой счёт не найден в выбранном регионе");
        }
        String[] chosen = {form.get("city"), form.get("street"), form.get("house"), form.get("flat")};
        for (int i = 0; i < 4; i++) {
            if (!book.address[i].equals(chosen[i] == null ? "" : chosen[i])) return "{\"result\":false}";
        }
        return "{\"result\":true}";
    }

    /** The registration form (multipart, with the files): stores it and sends a confirmation code. */
    static synchronized String registration(Map<String, String> form) {
        RECEIVED.add(form);
        Object found = find(form.get("username"), form.get("db"));
        if (found instanceof String) {
            return jsonError(1, found.toString().replaceAll(".*<message>(.*)</message>.*", "$1"));
        }
        Book book = (Book) found;
        String phone = String.valueOf(form.get("phone"));
        if (!phone.matches("7\\d{10}")) return jsonError(3, "Неверный номер телефона");
        if (!"1".equals(form.get("regrule")) || !"1".equals(form.get("privacy"))) {
            return jsonError(4, "Необходимо согласие с условиями");
        }
        String promocode = String.valueOf(form.getOrDefault("promocode", "")).trim();
        if (!promocode.isEmpty() && !(book.promo && promocode.equalsIgnoreCase(PROMO_CODE))) {
            return jsonError(5, "Промокод не найден или акция завершена");
        }
        int files = 0;
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("file") && "<file>".equals(field.getValue())) files++;
        }
        if (book.region.equals("el")) {
            for (String key : new String[] {"last_name", "first_name", "date_of_birth", "birth_place", "passport_number", "passport_issued_by", "date_of_issue"}) {
                if (String.valueOf(form.getOrDefault(key, "")).isEmpty()) return jsonError(6, "Не заполнены паспортные данные");
            }
            if (!form.get("passport_number").matches("\\d{10}")) return jsonError(6, "Неверные серия и номер паспорта");
            if (files == 0) return jsonError(7, "Приложите скан паспорта");
        }
        String code = String.valueOf(1000 + (++counter * 7919) % 9000);
        PENDING.put(book.number, new Pending(form, code, files));
        SMS.put(phone, code);
        return "{\"result\":\"OK\"}";
    }

    /** username, code → &lt;result&gt;OK&lt;/result&gt; and the account created, or &lt;code&gt; + &lt;message&gt;. */
    static synchronized String checkCode(Map<String, String> form) {
        String number = String.valueOf(form.get("username")).trim();
        Pending pending = PENDING.get(number);
        if (pending == null) return xmlError(1, "Заявка на регистрацию не найдена");
        if (!pending.code.equals(String.valueOf(form.get("code")).trim())) return xmlError(2, "Неверный код подтверждения");
        PENDING.remove(number);
        Book book = BOOKS.get(number);
        String password = "reg" + pending.code + number.substring(number.length() - 3);
        String address = book.address.length == 4
                ? book.address[1] + ", д. " + book.address[2] + (book.address[3].isEmpty() ? "" : ", кв. " + book.address[3])
                : "ул. Новая, д. 1";
        AccountEndpoints.Account account = new AccountEndpoints.Account(number, password, List.of("ches", "bur", "el").indexOf(book.region) + 1);
        AccountEndpoints.seed(account, address, book.owner, 0, 1);
        String phone = pending.form.get("phone");
        account.row.put("phone", phone);
        account.row.put("email", pending.form.getOrDefault("email", ""));
        CREATED.add(number);
        SMS.put(phone, password);
        return "<response><result>OK</result></response>";
    }
}
