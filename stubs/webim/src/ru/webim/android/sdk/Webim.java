package ru.webim.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Webim SDK (not served by any registry): the entry point. It builds chat sessions
 * from the visitor fields, push token, account and handlers the app sets, and reads the chat pushes.
 */
public final class Webim {
    public enum PushSystem { FCM, HPK }

    public static SessionBuilder newSessionBuilder() {
        return new SessionBuilder();
    }

    /**
     * A chat push, as its data map's text ({type=P.OM, event=add, params=[...]}) or JSON: P.OM is an
     * operator message, P.OF an operator file. Anything else is no chat push: null.
     */
    public static WebimPushNotification parseFcmPushNotification(String message) {
        try {
            JSONObject push = new JSONObject(message);
            String type = push.optString("type");
            if (!type.equals("P.OM") && !type.equals("P.OF")) return null;
            List<String> params = new ArrayList<>();
            JSONArray array = push.optJSONArray("params");
            for (int i = 0; array != null && i < array.length(); i++) params.add(array.optString(i));
            return new WebimPushNotification(type.equals("P.OM") ? WebimPushNotification.NotificationType.OPERATOR_MESSAGE
                    : WebimPushNotification.NotificationType.OPERATOR_FILE, push.optString("event"), params);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final class SessionBuilder {
        Context context;
        String account, location, appVersion, visitorFields, pushToken;
        PushSystem pushSystem;
        FatalErrorHandler errorHandler;
        NotFatalErrorHandler notFatalErrorHandler;
        WebimLog logger;
        List<WebimLogEntity> logEntities = new ArrayList<>();

        public SessionBuilder setContext(Context context) { this.context = context; return this; }

        /** A chat account name, or the full address of the chat server. */
        public SessionBuilder setAccountName(String account) { this.account = account; return this; }

        public SessionBuilder setLocation(String location) { this.location = location; return this; }

        public SessionBuilder setAppVersion(String appVersion) { this.appVersion = appVersion; return this; }

        public SessionBuilder setVisitorFieldsJson(String json) { this.visitorFields = json; return this; }

        public SessionBuilder setPushSystem(PushSystem pushSystem) { this.pushSystem = pushSystem; return this; }

        public SessionBuilder setPushToken(String pushToken) { this.pushToken = pushToken; return this; }

        public SessionBuilder setErrorHandler(FatalErrorHandler handler) { this.errorHandler = handler; return this; }

        public SessionBuilder setNotFatalErrorHandler(NotFatalErrorHandler handler) { this.notFatalErrorHandler = handler; return this; }

        /** Receives a line for each server exchange of the entities set with setLoggerEntities. */
        public SessionBuilder setLogger(WebimLog logger) { this.logger = logger; return this; }

        public SessionBuilder setLoggerEntities(WebimLogEntity... entities) { logEntities = Arrays.asList(entities); return this; }

        public WebimSession build() {
            return build(null);
        }

        /** The callback hears, once, whether the session's first exchange with the server succeeded. */
        public WebimSession build(WebimSession.SessionCallback callback) {
            return new WebimSession(new MessageStream(this, callback));
        }
    }
}
