package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): hears the errors that end a session. */
public interface FatalErrorHandler {
    enum FatalErrorType {
        UNKNOWN, ACCOUNT_BLOCKED, VISITOR_BANNED, WRONG_PROVIDED_VISITOR_HASH, PROVIDED_VISITOR_EXPIRED,
        INCORRECT_SERVER_ANSWER, GENERAL_SECURITY_ERROR
    }

    void onError(WebimError<FatalErrorType> error);
}
