package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): one chat message. */
public final class Message {
    public enum Type { VISITOR, OPERATOR }

    private final Type type;
    private final String senderName, text;

    Message(Type type, String senderName, String text) {
        this.type = type;
        this.senderName = senderName;
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }
}
