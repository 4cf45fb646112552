package lookup;

import encoding.Encoders;

/** Text sent with the address lookups and the documents-check request. */
public final class AddressLookup {
    public static final AddressLookup INSTANCE = new AddressLookup();
    public static final Helper helper = new Helper();

    private AddressLookup() {
    }

    /** The documents-check request text, cleaned like any free-text field. */
    public String getPpeRequest(String text) {
        return helper.clean(text);
    }

    public static final class Helper {
        /** Cleans an address or name field as Encoders.DEFAULT does. */
        public String clean(String text) {
            return Encoders.DEFAULT.encode(text);
        }
    }
}
