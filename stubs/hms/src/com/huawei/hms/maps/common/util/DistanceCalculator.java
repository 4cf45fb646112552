package com.huawei.hms.maps.common.util;

import com.huawei.hms.maps.model.LatLng;

/**
 * Stand-in for Huawei's map kit (not served by any registry): great-circle (haversine)
 * distance in metres between two points, on a sphere of radius 6371009 m.
 */
public final class DistanceCalculator {
    private static final double EARTH_RADIUS_M = 6371009.0;

    private DistanceCalculator() {
    }

    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
