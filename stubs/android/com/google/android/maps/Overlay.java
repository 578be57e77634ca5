/* Stand-in for the Maps v1 add-on's Overlay (com.google.android.maps, not served by any
 * registry): something drawn over a MapView that may take taps. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** True when the tap is handled. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
