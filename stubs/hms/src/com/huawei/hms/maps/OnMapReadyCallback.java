package com.huawei.hms.maps;

/**
 * Stand-in for Huawei's map kit (not served by any registry): told by MapView.getMapAsync
 * when the map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
