package ru.webim.android.sdk;

import java.util.List;

/** Stand-in for the Webim SDK (not served by any registry): a chat push, read by Webim.parseFcmPushNotification. */
public final class WebimPushNotification {
    public enum NotificationType { OPERATOR_MESSAGE, OPERATOR_FILE }

    private final NotificationType type;
    private final String event;
    private final List<String> params;

    WebimPushNotification(NotificationType type, String event, List<String> params) {
        this.type = type;
        this.event = event;
        this.params = params;
    }

    public NotificationType getType() {
        return type;
    }

    /** "add" for a new message. */
    public String getEvent() {
        return event;
    }

    /** The sender's name, then the text. */
    public List<String> getParams() {
        return params;
    }
}
