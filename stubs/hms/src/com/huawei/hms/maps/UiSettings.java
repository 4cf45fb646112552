package com.huawei.hms.maps;

/**
 * Stand-in for Huawei's map kit (not served by any registry): records which map controls the
 * app turns on; nothing is drawn.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
