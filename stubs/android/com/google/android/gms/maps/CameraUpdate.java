/* Stand-in for the Maps SDK's CameraUpdate (Google Play services, not served by any registry): a
 * move of the camera, worked out against the map's current position and size. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The position after this update, for a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
