package ru.webim.android.sdk;

/**
 * Stand-in for the Webim SDK (not served by any registry): a chat session. While resumed, its
 * message stream polls the chat server; paused, it stops polling; destroyed, it stops for good.
 */
public final class WebimSession {
    public interface SessionCallback {
        void onSuccess();

        void onFailure(WebimError<?> error);
    }

    private final MessageStream stream;

    WebimSession(MessageStream stream) {
        this.stream = stream;
    }

    public void resume() {
        stream.resume();
    }

    public void pause() {
        stream.pause();
    }

    public void destroy() {
        stream.destroy();
    }

    public MessageStream getStream() {
        return stream;
    }
}
