/*
 * Fills the map fragment's bottom sheet with the details of the tapped station and shows the sheet
 * collapsed. The marker's tag indexes the fragment's stations list. Title, address, description,
 * work hours, phone rows and the distance from the selected point are written into views of the
 * fragment's root view.
 */
package app.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.common.util.DistanceCalculator;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;


public final class MarkerInfoListener implements HuaweiMap.OnMarkerClickListener {

    public final HuaweiMapFragment mapFragment;

    public MarkerInfoListener(HuaweiMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag must hold an Integer index into stations, because a missing tag fails on
        // unboxing.
        int num = (int) marker.getTag();

        final TextView infoTitle = mapFragment.rootView.findViewById(R.id.textViewTitle);
        infoTitle.setText(mapFragment.stations.get(num).title);

        final TextView infoAddress = mapFragment.rootView.findViewById(R.id.textViewAddress);
        infoAddress.setText(mapFragment.stations.get(num).address);

        final LinearLayout infoLayout = mapFragment.rootView.findViewById(R.id.infoLayout);
        String descr = mapFragment.stations.get(num).description.trim();
        // A description that is blank after trimming hides the whole info block. Otherwise the
        // untrimmed text is shown.
        if (descr.equals("")) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);

            final TextView infoDescr = mapFragment.rootView.findViewById(R.id.textViewDescr);
            String st = mapFragment.stations.get(num).description;
            // Turns each literal backslash-n sequence in the stored text into a CR LF line break,
            // and each literal backslash-t into a CR followed by a tab.
            st = st.replace("\\n", "\r\n");
            st = st.replace("\\t", "\r\t");
            infoDescr.setText(st);
        }
        final TextView infoWorktime = mapFragment.rootView.findViewById(R.id.textViewWorktime);
        String st = mapFragment.stations.get(num).worktime;
        st = st.replace("\\n", "\r\n");
        st = st.replace("\\t", "\r\t");
        infoWorktime.setText(st);

        final ViewGroup infoPhone = mapFragment.rootView.findViewById(R.id.phoneLayout);
        LinearLayout newView;
        TextView phoneNumber;
        String phone;
        String phoneNum;

        // Clearing first stops phone rows from an earlier station from piling up.
        infoPhone.removeAllViews();

        // Phones are separated by semicolons. A part such as " - " that has no digits still gets a
        // row built, but the row is not added, and split drops trailing empty parts.
        String arrPhones[] = mapFragment.stations.get(num).phones.split(";");
        for (int j = 0; j < arrPhones.length; j++) {
            newView = (LinearLayout) LayoutInflater.from(mapFragment.getActivity()).inflate(R.layout.item_phone_map, null);

            phoneNumber = newView.findViewById(R.id.textView1);
            phone = arrPhones[j].trim();
            phoneNumber.setText(phone);
            // Проверим, не будет ли номер пустым. Если пустой, то не использовать
            phoneNum = phone.replaceAll("\\D+", "");

            newView.setOnClickListener(new SheetDialListener(mapFragment, 1));

            if (!phoneNum.equals("")) {
                infoPhone.addView(newView);
            }
        }

        final TextView infoDistance = mapFragment.rootView.findViewById(R.id.textViewDistance);

        String dist = "";
        LatLng latLng = marker.getPosition();
        LatLng latLngUser = mapFragment.selectedLatLng;
        if (latLng!=null && latLngUser!=null) {
            double distance = DistanceCalculator.computeDistanceBetween(latLng, latLngUser);
            // At 1534.2 m this shows "1.53 км.", and at 850.4 m it shows "850 м.". format uses the
            // default locale, so the decimal separator may be a comma. If either point is null,
            // the text is cleared.
            if (distance >= 1000) {
                dist = String.format("%.2f", distance / 1000.0) + " км.";
            } else {
                dist = String.format("%.0f", distance) + " м.";
            }
        }
        infoDistance.setText(dist);

        final float scale = mapFragment.getResources().getDisplayMetrics().density;
        // Converts 92 dp to pixels and truncates the result: at density 2.625 that gives 241.
        int collapsedHeight = (int) (92 * scale);

        mapFragment.sheetBehavior.setPeekHeight(collapsedHeight);
        mapFragment.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Returning false does not consume the click, so the map's default marker handling also
        // runs.
        return false;
    }
}
