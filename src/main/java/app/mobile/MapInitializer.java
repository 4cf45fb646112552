/*
 * Runs once the Google map is ready and sets up GeolocationFragment's map screen. It stores the
 * map on the fragment and applies a dark style when the dark theme is on. It then loads points
 * from the database, adds a marker for each, and wires up the bottom sheet, the marker and map
 * click handlers, the starting camera and location updates. All state goes into fields of the
 * fragment, which the listeners made here reach through this initializer. If the database cannot
 * be opened, the map view is destroyed and none of the later setup runs.
 */
package app.mobile;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public final class MapInitializer implements com.google.android.gms.maps.OnMapReadyCallback {
    public final GeolocationFragment fragment;

    public MapInitializer(GeolocationFragment fragment) {
        this.fragment = fragment;
    }

    public final void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        ArrayList<FileItem> places;
        GeolocationFragment frag = fragment;

        frag.googleMap = map;

        frag.dbHelper = new DatabaseHelper(frag.getActivity());
        SQLiteDatabase db;

        if (DatabaseHelper.isDarkTheme(frag.getActivity())) {
            // If the style resource is missing, the error is ignored and the map keeps its default
            // look.
            try {
                // Применить стиль карты
                frag.googleMap.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(frag.getActivity().getApplicationContext(), R.raw.style_json));
            } catch (Resources.NotFoundException ignored) {
            }
        }

        try {
            db = frag.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            frag.mapView.onDestroy();
            return;
        }

        // 1. Создание маркеров для всех адресов.

        places = DatabaseHelper.getPoints(db, 0, -1);

        // The list must be stored before the markers are made, because each marker's tag is its
        // index into this list. For example, the third point gets tag 2.
        frag.places = places;
        for (int i = 0; i < frag.places.size(); i++) {
            try {
                // An exception for one point is caught and logged, so the remaining points still
                // get markers.
                LatLng location = new LatLng(((FileItem) frag.places.get(i)).latitude, ((FileItem) frag.places.get(i)).longitude);
                // сохранить первую найденную точку
                if (frag.lastLocation == null) {
                    frag.lastLocation = location;
                }

                com.google.android.gms.maps.GoogleMap method2 = frag.googleMap;
                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(location);
                com.google.android.gms.maps.model.Marker marker = method2.addMarker(markerOptions);

                Integer index = i;
                marker.setTag(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 4. Создание нижнего слайдера.

        RelativeLayout relativeLayout = (RelativeLayout) frag.rootView.findViewById(R.id.bottom_sheet);
        frag.sheetBehavior = BottomSheetBehavior.from(relativeLayout);
        // 5 is BottomSheetBehavior.STATE_HIDDEN, so the sheet starts hidden.
        frag.sheetBehavior.setState(5);

        // Обработчик нажатия на область .peek
        RelativeLayout peekLayout = (RelativeLayout) frag.rootView.findViewById(R.id.peek);
        ButtonClickListener listener = new ButtonClickListener(6, this);
        peekLayout.setOnClickListener(listener);

        // Контролирование состояния слайдера
        BottomSheetBehavior behavior = frag.sheetBehavior;
        SheetStateListener listener2 = new SheetStateListener(this, relativeLayout,0);
        behavior.addBottomSheetCallback(listener2);

        // 5. Обработчики событий карты.
        com.google.android.gms.maps.GoogleMap method = frag.googleMap;
        MapCallback callback = new MapCallback(this);
        method.setOnMarkerClickListener(callback);
        method = frag.googleMap;
        callback = new MapCallback(this);
        method.setOnMapClickListener(callback);

        // Перейти к первой найденной точке
        if (frag.lastLocation != null) {
            // Zoom 15, with no tilt or bearing.
            CameraPosition cameraPosition = new CameraPosition(frag.lastLocation, 15, 0, 0);
            // Перемещаем место расположения GoogleMap в центр
            com.google.android.gms.maps.GoogleMap method3 = frag.googleMap;
            method3.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Without the location permission, a request for fine location is launched through the
        // fragment's permissionLauncher instead of starting updates.
        if (frag.hasLocationPermission()) {
            // получить координаты
            GeolocationFragment.requestLocationUpdate(frag);
        } else {
            frag.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
        }
    }
}
