/* Stand-in for the Maps SDK's Circle (Google Play services, not served by any registry): a circle
 * on a GoogleMap stand-in, keeping its centre and radius. */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
