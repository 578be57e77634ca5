/* Stand-in for the Maps SDK's CameraUpdateFactory (Google Play services, not served by any
 * registry). Zoom levels follow the Web Mercator tiling: at zoom z the world is 256 * 2^z
 * pixels wide. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(cameraPosition.target, clampZoom(cameraPosition.zoom),
                        cameraPosition.tilt, cameraPosition.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the map less the padding
     * on each side. Like the real map, this needs a laid-out map view.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double usableWidth = Math.max(1, width - 2 * padding);
                double usableHeight = Math.max(1, height - 2 * padding);
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoom = Math.min(zoomToFit(usableWidth, lngFraction), zoomToFit(usableHeight, latFraction));
                return new CameraPosition(bounds.getCenter(), clampZoom((float) zoom), 0, 0);
            }
        };
    }

    private static double zoomToFit(double pixels, double worldFraction) {
        return worldFraction <= 0 ? MAX_ZOOM : Math.log(pixels / (256 * worldFraction)) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
