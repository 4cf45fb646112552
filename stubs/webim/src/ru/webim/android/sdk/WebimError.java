package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): an error, by type and text. */
public final class WebimError<T> {
    private final T type;
    private final String text;

    WebimError(T type, String text) {
        this.type = type;
        this.text = text;
    }

    public T getErrorType() {
        return type;
    }

    public String getErrorString() {
        return text;
    }
}
