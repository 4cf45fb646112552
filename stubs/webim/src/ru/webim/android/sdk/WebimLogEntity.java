package ru.webim.android.sdk;

/** Stand-in for the Webim SDK (not served by any registry): what the log covers (SERVER: requests and answers). */
public enum WebimLogEntity { SERVER }
