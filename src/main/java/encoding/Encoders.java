package encoding;

/**
 * Prepares free text typed by the user for a form field. ApiClient URL-encodes the whole form, so
 * this only trims the surrounding white space; null stays null (the field is then not sent).
 */
public final class Encoders {
    public static final Encoders DEFAULT = new Encoders();

    private Encoders() {
    }

    public String encode(String text) {
        return text == null ? null : text.trim();
    }
}
