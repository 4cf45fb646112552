package stubs.server;

/**
 * Part of the stub server: what the company pages show. The sync (get_data) of every seeded
 * account carries its organisation's contacts and web resources (table company_item), its
 * offices with their addresses, coordinates, phones and hours (table office) and its FAQ (table faq); and
 * the company's documents (docs/*.pdf) that the app opens in a PDF app or its in-app viewer are
 * served as small PDF files.
 */
public final class CompanyEndpoints {
    /** The documents the app links to (the about_bonus_program … string resources), by file name. */
    static final String[] DOCUMENTS = {"bonus_about.pdf", "bonus_agreement.pdf", "bonus_personal_data.pdf", "application_entity.pdf"};

    public static void register(StubServer server) {
        for (AccountEndpoints.Account account : AccountEndpoints.ACCOUNTS.values()) {
            seed(account);
        }
        for (String document : DOCUMENTS) {
            server.on(document, form -> ServicesEndpoints.pdf(document));
        }
    }

    /** The company tables of the account's organisation, as get_data sends them. */
    static void seed(AccountEndpoints.Account a) {
        int org = a.orgId;
        a.tables.put("company_item", "["
                + item(org, 1, 1, "Контакт-центр", "Круглосуточно", "phone", "88001002030") + ","
                + item(org, 1, 2, "Электронная почта", "Ответ в течение 3 дней", "mail", "info@energo.example") + ","
                + item(org, 1, 3, "Сайт компании", "Новости и тарифы", "url", "https://energo.example/") + ","
                + item(org, 2, 1, "ВКонтакте", "", "vk", "energosbyt") + ","
                + item(org, 2, 2, "Telegram", "", "tg", "energosbyt") + ","
                + item(org, 2, 3, "YouTube", "", "youtube", "UCenergosbyt") + "]");
        a.tables.put("office", "["
                + office(org, "Центральный офис", "ул. Тверская, д. 7", "Приём документов\\\\nОплата без комиссии", "8 (800) 100-20-30; +7 (495) 123-45-67", 55.7558, 37.6173, "Пн-Пт 8:00-20:00\\\\nСб 9:00-15:00") + ","
                + office(org, "Офис на Мира", "пр. Мира, д. 20", "", "нет телефона", 55.7800, 37.6330, "Пн-Пт 9:00-18:00") + "]");
        a.tables.put("faq", "["
                + faq(org, 1, 1, "Как передать показания?", "На главной странице нажмите «Передать показания».") + ","
                + faq(org, 2, 2, "Когда приходит квитанция?", "До 5 числа месяца, следующего за расчётным.") + "]");
    }

    /** The account's organisation has no FAQ (the sync then sends none). */
    public static void removeFaq(String number) {
        AccountEndpoints.ACCOUNTS.get(number).tables.remove("faq");
    }

    /** The account's organisation has no offices (the sync then sends none). */
    public static void removeOffices(String number) {
        AccountEndpoints.ACCOUNTS.get(number).tables.remove("office");
    }

    static String item(int org, int kind, int sort, String title, String description, String type, String value) {
        return "{\"org_id\":" + org + ",\"kind\":" + kind + ",\"sort\":" + sort + ",\"title\":\"" + title + "\",\"description\":\"" + description
                + "\",\"type\":\"" + type + "\",\"value\":\"" + value + "\"}";
    }

    static String office(int org, String name, String address, String description, String phones, double latitude, double longitude, String worktime) {
        return "{\"org_id\":" + org + ",\"name\":\"" + name + "\",\"address\":\"" + address + "\",\"description\":\"" + description + "\",\"phones\":\"" + phones
                + "\",\"latitude\":" + latitude + ",\"longitude\":" + longitude + ",\"worktime\":\"" + worktime + "\",\"kind\":1}";
    }

    static String faq(int org, int id, int sort, String question, String answer) {
        return "{\"org_id\":" + org + ",\"faq_id\":" + id + ",\"sort\":" + sort + ",\"question\":\"" + question + "\",\"answer\":\"" + answer + "\"}";
    }

    private CompanyEndpoints() {
    }
}
