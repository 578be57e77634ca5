/* Stand-in for Google Play services' Api (not served by any registry): names a service that a
 * GoogleApiClient connects to. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
