/*
 * Shows a Google map in a MapView whose lifecycle this fragment forwards by hand, and drives the
 * my-location layer and single location requests. onCreateView creates and resumes the MapView,
 * initializes the maps library and asks for the map asynchronously through MapInitializer. onPause
 * and onResume turn the my-location layer off and on, but only when the fine location permission
 * is granted and googleMap is set. requestLocationUpdate asks the system for one fix, delivered to
 * locationListener.
 */
package app.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class GeolocationFragment extends Fragment {
    public View rootView;
    public MapView mapView;
    public DatabaseHelper dbHelper;
    public com.google.android.gms.maps.GoogleMap googleMap;
    public LatLng selectedLocation;
    public LatLng lastLocation;
    public BottomSheetBehavior sheetBehavior;
    public ArrayList places;
    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the fragment is created; results go to CallbackAdapter with code 1.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new CallbackAdapter(1, this));
    public final MapLocationListener locationListener = new MapLocationListener( this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.geolocation));
        rootView = inflater.inflate(R.layout.fragment_geolocation, container, false);
        mapView = rootView.findViewById(R.id.mapView);
        // the MapView lifecycle is driven by hand from this fragment
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // A failed initialization is only logged, and getMapAsync still runs.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(new MapInitializer(this));
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        try {
            // Removes a SupportMapFragment found in fragment_container; any failure, including
            // finding none, is ignored.
            SupportMapFragment map = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            getActivity().getSupportFragmentManager().beginTransaction().remove(map).commit();
        } catch (Exception ignored) {
        }
    }

    public final boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onPause() {
        super.onPause();
        mapView.onPause();
        // setMyLocationEnabled needs the location permission, so it is toggled only when granted;
        // before the map is ready googleMap is null and nothing happens.
        if (hasLocationPermission()) {
            if (googleMap != null)
                googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResume();
        if (hasLocationPermission()) {
            if (googleMap != null)
                googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Dereferences googleMap, so it must run only after the map is set. With permission, it
     * enables the location layer and requests one update using default Criteria; the null looper
     * makes the callback run on the calling thread's looper.
     */
    public static void requestLocationUpdate(GeolocationFragment home)
    {
        if (home.hasLocationPermission()) {
            home.googleMap.setMyLocationEnabled(true);
            Criteria criteria = new Criteria();
            @SuppressLint("MissingPermission") android.location.LocationManager manager = (android.location.LocationManager) home.getActivity().getSystemService(Context.LOCATION_SERVICE);
            manager.requestSingleUpdate(criteria, home.locationListener, null);
        }
    }
}
