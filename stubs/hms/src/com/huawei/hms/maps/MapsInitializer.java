package com.huawei.hms.maps;

/**
 * Stand-in for Huawei's map kit (not served by any registry): keeps the API key the app sets;
 * nothing is checked against it.
 */
public final class MapsInitializer {
    private static volatile String apiKey;

    private MapsInitializer() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    /** The key last set (for tests). */
    public static String getApiKey() {
        return apiKey;
    }
}
