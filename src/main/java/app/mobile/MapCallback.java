package app.mobile;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Google map of the offices: a marker tap fills the bottom sheet with that office (the marker tag
 * is its index in places), a tap on the map hides the sheet. Same as the Huawei map's
 * MarkerInfoListener and MapClickListener.
 */
public final class MapCallback implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    public final MapInitializer initializer;

    public MapCallback(MapInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GeolocationFragment frag = initializer.fragment;
        View root = frag.rootView;
        FileItem place = (FileItem) frag.places.get((Integer) marker.getTag());
        ((TextView) root.findViewById(R.id.textViewTitle)).setText(place.title);
        ((TextView) root.findViewById(R.id.textViewAddress)).setText(place.address);
        LinearLayout infoLayout = root.findViewById(R.id.infoLayout);
        if (place.description.trim().isEmpty()) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.textViewDescr)).setText(unescape(place.description));
        }
        ((TextView) root.findViewById(R.id.textViewWorktime)).setText(unescape(place.worktime));

        ViewGroup phones = root.findViewById(R.id.phoneLayout);
        phones.removeAllViews();
        for (String phone : place.phones.split(";")) {
            // A number without digits gets no row.
            if (phone.replaceAll("\\D+", "").isEmpty()) continue;
            View row = LayoutInflater.from(frag.getActivity()).inflate(R.layout.item_phone_map, null);
            ((TextView) row.findViewById(R.id.textView1)).setText(phone.trim());
            row.setOnClickListener(new ButtonClickListener(7, frag));
            phones.addView(row);
        }

        String dist = "";
        LatLng user = frag.selectedLocation;
        if (user != null) {
            float[] meters = new float[1];
            Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, user.latitude, user.longitude, meters);
            dist = meters[0] >= 1000 ? String.format("%.2f", meters[0] / 1000.0) + " км." : String.format("%.0f", meters[0]) + " м.";
        }
        ((TextView) root.findViewById(R.id.textViewDistance)).setText(dist);

        frag.sheetBehavior.setPeekHeight((int) (92 * frag.getResources().getDisplayMetrics().density));
        frag.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // false keeps the map's own marker handling (centre and info window).
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        initializer.fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** The texts store line breaks and tabs as the two characters \n and \t. */
    static String unescape(String s) {
        return s.replace("\\n", "\r\n").replace("\\t", "\r\t");
    }
}
