/* Stand-in for Google Play services' LocationServices (not served by any registry): only the API
 * name that a GoogleApiClient is built with. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
