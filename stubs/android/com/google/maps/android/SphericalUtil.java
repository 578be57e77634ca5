/* Stand-in for android-maps-utils' SphericalUtil (the served 0.5+ releases break this code's
 * ClusterItem and listener use): great-circle geometry on a sphere of the Earth's mean radius. */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {
    static final double EARTH_RADIUS = 6371009; // metres

    private SphericalUtil() {
    }

    /**
     * The point reached by going distance metres from "from" along the great circle that leaves
     * it at heading degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angularDistance = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angularDistance)
                + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearing);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(lat1),
                Math.cos(angularDistance) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
