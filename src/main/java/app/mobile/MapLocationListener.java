/*
 * Moves a map camera to each new device location for one of two map fragments. Mode 0 expects a
 * GeolocationFragment using Google Maps; any other mode expects a HuaweiMapFragment using Huawei
 * Map Kit. In both cases the location is stored on the fragment as its selected point, and the
 * camera jumps there without animation at zoom 15. Provider and status callbacks do nothing with
 * their events.
 */
package app.mobile;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;

public final class MapLocationListener implements LocationListener
{
    /**
     * Cast to the fragment type chosen by mode only when a location arrives, so a mismatched pair
     * fails with ClassCastException at that point.
     */
    public final Fragment fragment;
    public final int mode;

    public MapLocationListener(final Fragment fragment, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    private final void showError(final String s) {
    }

    private final void showInfo(final String s) {
    }

    private final void showMessage(final String s) {
    }

    private final void showWarning(final String s) {
    }

    private final void showStatus(final String s, final int n, final Bundle bundle) {
    }

    private final void showStatusChange(final String s, final int n, final Bundle bundle) {
    }

    @Override
    public final void onLocationChanged(final Location location) {
        // The default branch handles every mode except 0.
        switch (mode) {
            default: {
                final HuaweiMapFragment huaweiMapFragment = (HuaweiMapFragment)this.fragment;
                // A null location leaves both the selected point and the camera unchanged.
                if (location != null) {
                    huaweiMapFragment.selectedLatLng = new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(huaweiMapFragment.selectedLatLng, 15.0f);
                    huaweiMapFragment.map.moveCamera(cameraUpdate);
                }
                return;
            }
            case 0: {
                final GeolocationFragment mapFragment = (GeolocationFragment)this.fragment;
                if (location != null) {
                    mapFragment.selectedLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    // Target at zoom 15 with tilt 0 and bearing 0, giving a flat, north-up view at
                    // the same zoom as the Huawei branch.
                    final CameraPosition cameraPosition = new CameraPosition(mapFragment.selectedLocation, 15.0f, 0.0f, 0.0f);
                    mapFragment.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                return;
            }
        }
    }

    @Override
    public final void onProviderDisabled(final String s) {
        final int mode = this.mode;
    }

    @Override
    public final void onProviderEnabled(final String s) {
        final int mode = this.mode;
    }

    @Override
    public final void onStatusChanged(final String s, final int n, final Bundle bundle) {
        final int mode = this.mode;
    }
}
