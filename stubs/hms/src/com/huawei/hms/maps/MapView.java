package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's map kit (not served by any registry): a plain Android view (it can be
 * inflated from a layout) that owns one {@link HuaweiMap} and draws nothing. As with the real
 * view, the host forwards the lifecycle (onCreate ... onDestroy); getMapAsync hands the map to
 * the callback on the main thread once onCreate has been called (posted, not run inline).
 * After onDestroy no pending callback is delivered.
 */
public class MapView extends FrameLayout {
    private final HuaweiMap map = new HuaweiMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;
    private boolean destroyed;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (created) {
            deliverLater();
        }
    }

    private void deliverLater() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            List<OnMapReadyCallback> ready = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : ready) {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (!pending.isEmpty()) {
            deliverLater();
        }
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Whether onResume was called after the last onPause (for tests). */
    public boolean isResumed() {
        return resumed;
    }
}
