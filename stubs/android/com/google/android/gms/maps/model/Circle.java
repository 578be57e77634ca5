/* Stand-in for the Maps SDK's Circle (Google Play services, not served by any registry): a circle
 * on a GoogleMap stand-in, which draws none. */
package com.google.android.gms.maps.model;

public final class Circle {
    /** Made by GoogleMap.addCircle. */
    public Circle() {
    }
}
