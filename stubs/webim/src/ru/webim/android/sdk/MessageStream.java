package ru.webim.android.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.webim.android.sdk.FatalErrorHandler.FatalErrorType;
import ru.webim.android.sdk.NotFatalErrorHandler.NotFatalErrorType;

/**
 * Stand-in for the Webim SDK (not served by any registry): a session's chat with the chat server.
 * The requests are form POSTs to <server>webim/chat_poll (every second while resumed), chat_send
 * and chat_read, made one at a time on a background thread, each carrying the account, location,
 * visitor fields, push system and token, the count of messages already held and, once the server
 * has named it, the chat service's session id (a server that no longer knows it ends the session
 * with a fatal error, as the real service does with a lost visitor session). Every answer (the
 * messages from that count on and the unread count, or an error) is handled on the main Looper,
 * where the app's listeners are called. The server is the account name when that is an address,
 * else the app's "server" string resource.
 */
public final class MessageStream {
    public interface UnreadByVisitorMessageCountChangeListener {
        void onUnreadByVisitorMessageCountChanged(int newMessageCount);
    }

    public interface MessageListener {
        void messageAdded(Message message);
    }

    private final Webim.SessionBuilder config;
    private final String server;
    private WebimSession.SessionCallback callback;
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "webim");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Message> messages = new ArrayList<>();
    private volatile int received;
    private volatile String session;
    private int unread = -1;
    private ScheduledFuture<?> polling;
    private UnreadByVisitorMessageCountChangeListener unreadListener;
    private MessageListener messageListener;

    MessageStream(Webim.SessionBuilder config, WebimSession.SessionCallback callback) {
        this.config = config;
        this.callback = callback;
        String account = String.valueOf(config.account);
        int id = config.context.getResources().getIdentifier("server", "string", config.context.getPackageName());
        server = account.startsWith("http") ? account.replaceAll("/*$", "/")
                : id != 0 ? config.context.getString(id) : "http://127.0.0.1:8233/";
    }

    public void setUnreadByVisitorMessageCountChangeListener(UnreadByVisitorMessageCountChangeListener listener) {
        unreadListener = listener;
    }

    /** Hears each message as it arrives, the visitor's own included. */
    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void sendMessage(String text) {
        request("chat_send", "text", text);
    }

    /** Marks the operator's messages read by the visitor. */
    public void setChatRead() {
        request("chat_read");
    }

    void resume() {
        if (polling == null && !io.isShutdown()) {
            polling = io.scheduleWithFixedDelay(() -> exchange("chat_poll"), 0, 1, TimeUnit.SECONDS);
        }
    }

    void pause() {
        if (polling != null) polling.cancel(false);
        polling = null;
    }

    void destroy() {
        pause();
        io.shutdownNow();
    }

    private void request(String name, String... fields) {
        if (!io.isShutdown()) io.execute(() -> exchange(name, fields));
    }

    /** Runs on the background thread. */
    private void exchange(String name, String... fields) {
        WebimError<?> error;
        try {
            JSONObject answer = new JSONObject(post(name, fields));
            if (!answer.has("error")) {
                if (session == null) session = answer.optString("session", null);
                main.post(() -> deliver(answer));
                return;
            }
            FatalErrorType type = FatalErrorType.UNKNOWN;
            for (FatalErrorType t : FatalErrorType.values()) if (t.name().equals(answer.optString("error"))) type = t;
            error = new WebimError<>(type, answer.optString("error"));
        } catch (JSONException e) {
            error = new WebimError<>(FatalErrorType.INCORRECT_SERVER_ANSWER, e.getMessage());
        } catch (IOException e) {
            error = new WebimError<>(NotFatalErrorType.NO_NETWORK_CONNECTION, e.toString());
        }
        WebimError<?> failure = error;
        main.post(() -> fail(failure));
    }

    private String post(String name, String... fields) throws IOException {
        Webim.SessionBuilder c = config;
        String[] common = {"account", c.account, "location", c.location, "visitor_fields", c.visitorFields,
                "app_version", c.appVersion, "push_system", c.pushSystem == null ? null : c.pushSystem.name(),
                "push_token", c.pushToken, "since", String.valueOf(received), "session", session};
        StringBuilder form = new StringBuilder();
        for (String[] pairs : new String[][] {common, fields}) {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        String url = server + "webim/" + name;
        String answer = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.substring(1).getBytes("UTF-8"));
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                answer = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
            return answer;
        } catch (IOException e) {
            answer = e.toString();
            throw e;
        } finally {
            if (c.logger != null && c.logEntities.contains(WebimLogEntity.SERVER)) {
                c.logger.log("POST " + url + " " + form.substring(1) + " -> " + answer);
            }
        }
    }

    /** Runs on the main thread: adds the messages not yet held, then the unread count. */
    private void deliver(JSONObject answer) {
        if (io.isShutdown()) return;
        JSONArray list = answer.optJSONArray("messages");
        int from = answer.optInt("from");
        for (int i = messages.size() - from; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            Message message = new Message(Message.Type.valueOf(m.optString("type")), m.optString("sender"), m.optString("text"));
            messages.add(message);
            if (messageListener != null) messageListener.messageAdded(message);
        }
        received = messages.size();
        int count = answer.optInt("unread");
        if (count != unread) {
            unread = count;
            if (unreadListener != null) unreadListener.onUnreadByVisitorMessageCountChanged(count);
        }
        if (callback != null) callback.onSuccess();
        callback = null;
    }

    /** Runs on the main thread: a fatal error ends the session, others are retried by the polling. */
    @SuppressWarnings("unchecked")
    private void fail(WebimError<?> error) {
        if (io.isShutdown()) return;
        if (error.getErrorType() instanceof FatalErrorType) {
            destroy();
            if (config.errorHandler != null) config.errorHandler.onError((WebimError<FatalErrorType>) error);
        } else if (config.notFatalErrorHandler != null) {
            config.notFatalErrorHandler.onNotFatalError((WebimError<NotFatalErrorType>) error);
        }
        if (callback != null) callback.onFailure(error);
        callback = null;
    }
}
