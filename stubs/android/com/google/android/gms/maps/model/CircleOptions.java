/* Stand-in for the Maps SDK's CircleOptions (Google Play services, not served by any registry):
 * the blank map draws no areas, so no option is kept. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions center(LatLng center) {
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }
}
