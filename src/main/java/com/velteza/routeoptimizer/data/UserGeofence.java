/*
 * Copies a stop's name, centre and visited flag once, at construction, and pairs them with a given
 * radius, so later changes to the Address do not reach the geofence. It can also build a map
 * marker titled with the stop's name.
 */
package com.velteza.routeoptimizer.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velteza.routeoptimizer.adapters.MarkerInfoAdapter;

/**
 * The geofence around one stop of the current route: a circle of the route's geofence size
 * around the stop.
 */
public class UserGeofence {

    private final String name;
    private final double centerLat;
    private final double centerLon;
    private final double radius;
    private final boolean visited;

    public UserGeofence(Address address, double radius) {
        this.name = address.getName();
        this.centerLat = address.getLatitude();
        this.centerLon = address.getLongtitude();
        this.radius = radius;
        this.visited = address.isVisited();
    }

    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLon() {
        return centerLon;
    }

    /**
     * Radius in metres.
     */
    public double getRadius() {
        return radius;
    }

    public boolean isVisited() {
        return visited;
    }

    /**
     * Builds a new marker at the centre on each call. The snippet holds
     * MarkerInfoAdapter.SINGLE_MARKER_TYPE rather than stop details. The radius and visited flag
     * are not part of the marker.
     */
    public MarkerOptions getMarkerOptions() {
        return new MarkerOptions()
                .position(new LatLng(centerLat, centerLon))
                .title(name)
                .snippet(MarkerInfoAdapter.SINGLE_MARKER_TYPE);
    }
}
