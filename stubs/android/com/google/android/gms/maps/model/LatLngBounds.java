/* Stand-in for the Maps SDK's LatLngBounds (Google Play services, not served by any registry):
 * a latitude/longitude rectangle that does not cross the antimeridian. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** A new rectangle grown just enough to hold the point. */
    public LatLngBounds including(LatLng point) {
        return new LatLngBounds(
                new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude)),
                new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude)));
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
}
