/*
 * Hides the HuaweiMapFragment's bottom sheet whenever the map reports a click.
 */
package app.mobile;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;

public final class MapClickListener implements HuaweiMap.OnMapClickListener {

    public final HuaweiMapFragment mapFragment;

    public MapClickListener(HuaweiMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // MarkerInfoListener brings the sheet back in the collapsed state when a marker is tapped.
        mapFragment.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
