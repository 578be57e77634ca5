/* Stand-in for android-maps-utils' ClusterItem as of its 0.4 releases (0.5+ adds title and
 * snippet, which this code's items lack): something placed on a clustered map. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
