/*
 * Log severity levels, with ordinals running DEBUG 0 to NONE 4, also offered as a Kotlin
 * EnumEntries list.
 */
package app.log;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE;

    /**
     * Built once from values(), so every getEntries call returns this same instance.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
