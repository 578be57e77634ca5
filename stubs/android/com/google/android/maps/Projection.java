/* Stand-in for the Maps v1 add-on's Projection (com.google.android.maps, not served by any
 * registry): geographic points to screen pixels. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    /** Fills out (or a new Point when out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);
}
