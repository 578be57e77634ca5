/* Stand-in for the Maps SDK's GoogleMap (Google Play services, not served by any registry): a map
 * that draws nothing but keeps what it is given (markers, polylines, camera, listeners),
 * so the app's map code runs and tests can read back what it put on the map.
 * The members marked "stand-in" below are not in the real API: they let a test look at the map
 * and tap it. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final View mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private Marker infoWindowMarker;

    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLongClickListener onMapLongClickListener;

    /** Made by SupportMapFragment for its (blank) map view. */
    GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    // ----------------------------------------------------------------------------- map objects

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** The blank map draws no areas, so the circle is not kept. */
    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    /** Removes every marker and polyline; camera, map type and listeners stay. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        polylines.clear();
    }

    // ----------------------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves at once: the blank map has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, mapView.getWidth(), mapView.getHeight());
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    // ----------------------------------------------------------------------------- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The blank map has no tiles, so the type is not kept. */
    public void setMapType(int type) {
    }

    /** The blank map has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    // ----------------------------------------------------------------------------- listeners

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** No one taps the blank map's info windows, so the listener is not kept. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; false lets the map centre on the marker and open its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The window's contents, or null for the default title and snippet. */
        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    // ----------------------------------------------------------------------------- stand-in

    /** Stand-in: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Stand-in: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Stand-in: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Stand-in: opens the marker's info window (null closes it), as Marker.showInfoWindow and a tap do. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        if (marker != null && infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    /** Stand-in: a tap on a marker. Unless the listener consumes it, the map centres on the marker and opens its info window. */
    public boolean clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        // The listener may have removed the marker (e.g. by re-clustering).
        if (markers.contains(marker)) {
            animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
            marker.showInfoWindow();
        }
        return false;
    }

    /** Stand-in: a long press on the map at the point. */
    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }
}
