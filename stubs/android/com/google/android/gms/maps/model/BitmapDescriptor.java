/* Stand-in for the Maps SDK's BitmapDescriptor (Google Play services, not served by any
 * registry): an opaque handle on a marker image; the blank map draws none. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
