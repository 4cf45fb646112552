/*
 * Lists six cache keys, three for QR and three for sub, each mapped to the string it is stored
 * under. getEntries returns the EnumEntries built once from values() when the class loads.
 */
package sbp.payments.sdk.data.entity;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CacheKey {
    QR_ETAG("qr_etag"),
    QR_BANKS("qr_banks"),
    LAST_QR_SELECTED("qr_selected_list"),
    SUB_ETAG("sub_etag"),
    SUB_BANKS("sub_banks"),
    LAST_SUB_SELECTED("sub_selected_list");

    private final String storageName;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private CacheKey(String storageName) {
        this.storageName = storageName;
    }

    public final String getStorageName() {
        return this.storageName;
    }

    static {
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
