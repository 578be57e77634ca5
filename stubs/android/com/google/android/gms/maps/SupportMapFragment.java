/* Stand-in for the Maps SDK's SupportMapFragment (Google Play services, not served by any
 * registry; the served one needs AndroidX fragments): a support-v4 fragment whose view is a blank
 * map area and whose GoogleMap stand-in is handed to getMapAsync callers once that view exists. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND_COLOR = Color.rgb(0xe5, 0xe3, 0xdf);

    private GoogleMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    public SupportMapFragment() {
    }

    /** A fresh view gets a fresh map. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = new View(inflater.getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setBackgroundColor(MAP_BACKGROUND_COLOR);
        map = new GoogleMap(mapView);
        return mapView;
    }

    /** Callbacks asked for before the view existed get the map here, right after it does. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deliverMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * Calls back at once when the fragment's view exists, otherwise once it does. Must be called
     * on the main thread, like the real one.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (map == null || getView() == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
