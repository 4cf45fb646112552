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

public final class MapInitializer {
    public final MapFragment fragment;

    public MapInitializer(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sets up the map in order: style, database, markers, bottom sheet, map listeners, camera,
     * then location.
     */
    public final void setupMap(i2.e_2 map) {
        ArrayList<FileItem> places;
        MapFragment frag = fragment;

        frag.googleMap = map;

        // A new DatabaseHelper replaces any earlier one on each call.
        frag.dbHelper = new DatabaseHelper(frag.getActivity());
        SQLiteDatabase db;

        // Styling is optional. A missing style resource is ignored and the map keeps its default
        // look.
        if (DatabaseHelper.useMapStyle(frag.getActivity())) {
            try {
                // Применить стиль карты
                i2.e_2 method = frag.googleMap;
                k4.b_2 mapStyleOptions = k4.b_2.c(frag.getActivity().getApplicationContext());
                try {
                    com.google.android.gms.internal.measurement.x_2 iMapDelegate = (j4.e_2) method.b;
                    Parcel parcel = iMapDelegate.v();
                    f4.d_2.b(parcel, mapStyleOptions);
                    Parcel obtain = iMapDelegate.u(91, parcel);
                    obtain.readInt();
                    obtain.recycle();
                } catch (RemoteException e) {
                    throw new androidx.fragment.app.a0_2(e, 9);
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }

        try {
            db = frag.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            // If the database cannot be opened, the map view is torn down and setup stops. No
            // markers, sheet or listeners are installed.
            e.printStackTrace();
            z3.a_2 mapHelper = frag.mapView.a;
            z3.c_2 childController = mapHelper.a;
            if (childController != null) {
                childController.onDestroy();
            } else {
                mapHelper.c(1);
            }
            return;
        }

        // 1. Создание маркеров для всех адресов.

        places = DatabaseHelper.getPoints(db, 0, -1);

        frag.places = places;
        for (int i = 0; i < frag.places.size(); i++) {
            try {
                // Each point is handled in its own try, so a point that fails is skipped and the
                // rest are still added.
                LatLng location = new LatLng(((FileItem) frag.places.get(i)).latitude, ((FileItem) frag.places.get(i)).longitude);
                // сохранить первую найденную точку
                if (frag.lastLocation == null) {
                    frag.lastLocation = location;
                }

                i2.e_2 method2 = frag.googleMap;
                k4.d_2 markerOptions = new k4.d_2();
                markerOptions.e = 0.5f;
                markerOptions.f = 1.0f;
                markerOptions.h = true;
                markerOptions.i = false;
                markerOptions.j = 0.0f;
                markerOptions.k = 0.5f;
                markerOptions.l = 0.0f;
                markerOptions.m = 1.0f;
                markerOptions.o = 0;
                markerOptions.a = location;
                k4.c_2 marker = method2.t(markerOptions);

                // The point's position in frag.places is wrapped and sent to the marker's
                // delegate.
                Integer index = i;
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    f4.c_2 markerDelegate = marker.a;
                    z3.d_2 wrapped = new z3.d_2(index);
                    com.google.android.gms.internal.measurement.x_2 remoteCreator = (f4.a_2) markerDelegate;
                    Parcel parcel = remoteCreator.v();
                    f4.d_2.c(parcel, wrapped);
                    remoteCreator.x(29, parcel);
                } catch (RemoteException e) {
                    throw new androidx.fragment.app.a0_2(e, 9);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 4. Создание нижнего слайдера.

        RelativeLayout relativeLayout = (RelativeLayout) frag.rootView.findViewById(R.id.bottom_sheet);
        frag.sheetBehavior = BottomSheetBehavior.from(relativeLayout);
        frag.sheetBehavior.J(5);

        // Обработчик нажатия на область .peek
        RelativeLayout peekLayout = (RelativeLayout) frag.rootView.findViewById(R.id.peek);
        ButtonClickListener listener = new ButtonClickListener(6, this);
        peekLayout.setOnClickListener(listener);

        // Контролирование состояния слайдера
        BottomSheetBehavior behavior = frag.sheetBehavior;
        SheetStateListener listener2 = new SheetStateListener(this, relativeLayout,0);
        // The listener is added only when the list does not already contain it.
        if (!behavior.Y.contains(listener2)) {
            behavior.Y.add(listener2);
        }

        // 5. Обработчики событий карты.
        i2.e_2 method = frag.googleMap;
        MapCallback callback = new MapCallback(this);
        com.google.android.gms.internal.measurement.x_2 iMapDelegate = (j4.e_2) method.b;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            i4.f_2 wrapper = new i4.f_2(callback);
            Parcel parcel = iMapDelegate.v();
            f4.d_2.c(parcel, wrapper);
            iMapDelegate.x(30, parcel);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.a0_2(e, 9);
        }
        method = frag.googleMap;
        callback = new MapCallback(this);
        iMapDelegate = (j4.e_2) method.b;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            i4.f_2 wrapper = new i4.f_2(callback, (byte) 0);
            Parcel parcel = iMapDelegate.v();
            f4.d_2.c(parcel, wrapper);
            iMapDelegate.x(28, parcel);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.a0_2(e, 9);
        }

        // Перейти к первой найденной точке
        if (frag.lastLocation != null) {
            // Zoom 15 with zero tilt and bearing. The camera moves only when at least one point
            // was found or a location was already stored.
            CameraPosition cameraPosition = new CameraPosition(frag.lastLocation, 15, 0, 0);
            // Перемещаем место расположения GoogleMap в центр
            i2.e_2 method3 = frag.googleMap;
            method3.H(j4.c_2.D(cameraPosition));
        }

        // Without permission, the request is made and location updates are left to whatever
        // handles its result.
        if (frag.hasLocationPermission()) {
            // получить координаты
            MapFragment.requestLocationUpdate(frag);
        } else {
            frag.permissionLauncher.a("android.permission.ACCESS_FINE_LOCATION");
        }
    }
}
