package app.log;

import u6.b_2;

/**
 * Reordering these constants changes their ordinals and the order values() returns.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE;

    private static final cb.a_2 $ENTRIES = b_2.q(values());

    public static cb.a_2 getEntries() {
        return $ENTRIES;
    }
}
