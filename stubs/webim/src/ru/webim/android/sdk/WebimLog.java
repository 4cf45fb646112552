package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): the app's sink for the SDK's log lines. */
public interface WebimLog {
    void log(String log);
}
