/* Stand-in for the Maps SDK's Polyline (Google Play services, not served by any registry): a
 * line on a GoogleMap stand-in, keeping its points. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** The blank map draws no lines, so width, colour, shape and stacking are not kept. */
    public void setWidth(float width) {
    }

    public void setColor(int color) {
    }

    public void setGeodesic(boolean geodesic) {
    }

    public void setZIndex(float zIndex) {
    }
}
