package convert;

/** Turns an id or number into the text of a form field. */
public final class ValueConverter {
    public static final ValueConverter INSTANCE = new ValueConverter();

    private ValueConverter() {
    }

    /** String.valueOf(value); null stays null (the field is then not sent). */
    public String toText(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
