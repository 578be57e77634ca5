/* Stand-in for android-maps-utils' ClusterManager as of its 0.4 releases (0.5+ no longer listens
 * to camera changes as this code needs): puts one marker per item on the map, without grouping,
 * redraws them when the zoom changes, and turns taps on its markers into item clicks. Set it as
 * the map's OnCameraChangeListener and OnMarkerClickListener. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    /** Replaces the markers this manager put on the map by one marker per item. */
    public void cluster() {
        for (Marker marker : itemsByMarker.keySet()) {
            marker.remove();
        }
        itemsByMarker.clear();
        for (T item : items) {
            itemsByMarker.put(map.addMarker(new MarkerOptions().position(item.getPosition())), item);
        }
        clusteredZoom = map.getCameraPosition().zoom;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemsByMarker.get(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /** True when the click is consumed. */
        boolean onClusterItemClick(T item);
    }
}
