// Stand-in for MapView of play-services-maps 18.0.2, which shows a map only through Google Play
// services (not on this machine). It replaces the served class of the same name: onCreate makes a
// served GoogleMap over StandInMap, getMapAsync hands it out, and the view draws what the map holds.
// Only the members this project calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final StandInMap standInMap;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StandInMap.initFactories();
        standInMap = new StandInMap(this);
        setWillNotDraw(false);
    }

    /** Like the real view, the map comes after onCreate, on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            handler.post(() -> callback.onMapReady(map));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map != null) return;
        map = new GoogleMap(standInMap.delegate);
        for (OnMapReadyCallback callback : waiting) {
            handler.post(() -> callback.onMapReady(map));
        }
        waiting.clear();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        standInMap.draw(canvas);
    }
}
