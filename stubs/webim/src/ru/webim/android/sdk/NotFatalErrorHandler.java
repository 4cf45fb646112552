package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): hears errors the session retries past. */
public interface NotFatalErrorHandler {
    enum NotFatalErrorType { NO_NETWORK_CONNECTION }

    void onNotFatalError(WebimError<NotFatalErrorType> error);
}
