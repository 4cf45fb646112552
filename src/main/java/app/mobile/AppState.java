package app.mobile;

import java.util.HashMap;

/**
 * Process-wide state of the app: set by the start, the PIN screen, the push services and the chat.
 */
public final class AppState {
    /** The start (or the PIN) has let the user in; MainActivity goes back to IntroActivity without. */
    public static boolean initialized;
    /** The main screen is alive: a push message then opens it, else IntroActivity. */
    public static boolean active;
    /** The fingerprint check passed. */
    public static boolean authenticated;
    /** The push token (Firebase, or Huawei's where Play services are absent). */
    public static String token;
    /** The chat key the server gives, for signing the chat visitor. */
    public static String chatKey = "";
    /** Open chat sessions by chat account. */
    public static final HashMap<String, Object> sessions = new HashMap<>();

    private AppState() {
    }
}
