/*
 * Shows stations from the local database as markers on a Huawei map, along with a bottom sheet and
 * the user's location. onCreateView creates the MapView and asks for the map asynchronously.
 * onMapReady then uses or requests the location permission, loads the stations, adds markers,
 * applies a dark style when needed, and wires the bottom sheet and map listeners. The remaining
 * lifecycle callbacks forward to the MapView, which needs them. The map, stations and
 * sheetBehavior fields are shared with the listener objects built here.
 */
package app.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class HuaweiMapFragment extends Fragment implements OnMapReadyCallback {
    public MapView mapView;
    public HuaweiMap map;
    public LatLng selectedLatLng;
    public BottomSheetBehavior sheetBehavior;
    public ArrayList<FileItem> stations;
    /**
     * The launcher is registered in a field initializer because the activity-result API requires
     * registration before the fragment is created. The permission result goes to CallbackAdapter
     * with code 2.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CallbackAdapter(2, this));

    public View rootView;
    public final MapLocationListener locationListener = new MapLocationListener(this, 1);

    /**
     * Does nothing without the fine location permission. With it, turns on the my-location layer
     * and button, then asks LocationManager for one update with default criteria. Because the
     * looper is null, the update reaches locationListener on the calling thread's looper.
     */
    public void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            locationManager.requestSingleUpdate(criteria, locationListener, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.geolocation));
        MapsInitializer.setApiKey("YOUR_HUAWEI_MAPS_API_KEY");
        rootView = inflater.inflate(R.layout.fragment_huawei_map, container, false);
        mapView = rootView.findViewById(R.id.mapview);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // MapView state lives in its own bundle under "MapViewBundleKey", the same key that
            // onSaveInstanceState writes.
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        map = huaweiMap;
        map.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        final DatabaseHelper db = new DatabaseHelper(getActivity());
        final SQLiteDatabase database = db.getWritableDatabase();
        // Points are read once per onMapReady call, and the database is closed straight after.
        stations = DatabaseHelper.getPoints(database, 0, -1);
        database.close();

        for (int i = 0; i < stations.size(); i++) {
            try {
                final MarkerOptions options = new MarkerOptions().position(new LatLng(stations.get(i).latitude, stations.get(i).longitude));
                // Each marker's tag is its index in stations, so listeners can map a marker back
                // to its station. A marker that fails is logged and skipped without stopping the
                // others.
                map.addMarker(options).setTag(i);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (DatabaseHelper.isDarkTheme(getActivity())) {
            try {
                final MapStyleOptions options = MapStyleOptions.loadRawResourceStyle(getActivity().getApplicationContext(), R.raw.huawei_style_json);
                // If the style resource is missing, the map keeps its default style.
                map.setMapStyle(options);
            } catch (Resources.NotFoundException ignored) { }
        }

        final RelativeLayout bottomSheet = (RelativeLayout) rootView.findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts hidden. Taps on the peek area go to SheetDialListener, and sheet state
        // changes go to SheetStateListener.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        final RelativeLayout peek = (RelativeLayout) rootView.findViewById(R.id.peek);
        peek.setOnClickListener(new SheetDialListener(this, 0));

        final SheetStateListener sheetListener = new SheetStateListener(this, bottomSheet, 1);
        // Register the sheet callback only once
        sheetBehavior.addBottomSheetCallback(sheetListener);

        map.setOnMarkerClickListener(new MarkerInfoListener(this));
        map.setOnMapClickListener(new MapClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An existing bundle under the key is reused; otherwise a new one is attached before the
        // MapView writes into it.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
