package com.velteza.routeoptimizer.geofence;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class GeofenceMath {
    /**
     * The position of a location fix, or null without a fix.
     */
    public static LatLng getLatLngFromLocation(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Calculates if a specific GPS point is inside a specific GPS circle boundary.
     *
     * @param p      the specific GPS point to check
     * @param center the center of the circle
     * @param radius the radius of the circle in meters
     * @return true if the point is inside the circle
     */
    public static boolean isPointInsideCircle(final LatLng p, final LatLng center, final double radius) {
        boolean isInside = false;
        // Null points or a radius of zero or less give false. A distance equal to the radius
        // counts as inside.
        if (p != null && center != null && radius > 0) {
            final float[] distance = new float[1];
            Location.distanceBetween(p.latitude, p.longitude, center.latitude, center.longitude, distance);
            isInside = distance[0] <= radius;

        }
        return isInside;
    }

    /**
     * The radius is the center-to-corner distance, so the sides run north-south and east-west at
     * radius·√2, about 141 m for 100 m.
     */
    public static boolean isPointInsideSquare(LatLng p, LatLng center, double radius) {
        // square corners at headings north-west, north-east, south-east and south-west of the center
        final LatLng[] r = new LatLng[4];
        r[0] = SphericalUtil.computeOffset(center, radius, 315);
        r[1] = SphericalUtil.computeOffset(center, radius, 45);
        r[2] = SphericalUtil.computeOffset(center, radius, 135);
        r[3] = SphericalUtil.computeOffset(center, radius, 225);

        return isPointInsidePolygon(p, r);
    }

    private static boolean isPointInsidePolygon(final LatLng test, final LatLng[] poly) {
        int l = poly.length;
        int i = 0;
        boolean inside = false;
        // Even-odd rule: each edge the eastward ray crosses flips the result. The modulo closes
        // the ring from the last corner back to the first.
        for (i = 0; i < l; i++) {
            final LatLng a = poly[i], b = poly[(i + 1) % l];
            if (rayCrossesSegment(test, a, b))
                inside = !inside;
        }

        return inside;
    }


    private static boolean rayCrossesSegment(final LatLng point, final LatLng a, final LatLng b) {
        double px = point.longitude,
                py = point.latitude,
                ax = a.longitude,
                ay = a.latitude,
                bx = b.longitude,
                by = b.latitude;

        if (ay > by) {
            ax = b.longitude;
            ay = b.latitude;
            bx = a.longitude;
            by = a.latitude;
        }

        // alter longitude to cater for 180 degree crossings
        if (ax - px > 180) {ax -= 360;} else if (ax - px < -180) {ax += 360;};
        if (bx - px > 180) {bx -= 360;} else if (bx - px < -180) {bx += 360;};
        // Nudging the point off a vertex latitude keeps a ray through a shared corner from
        // counting both edges.
        if (py == ay || py == by) {py += 0.00000001;};
        if ((py > by || py < ay) || (px > Math.max(ax, bx))) {return false;};
        if (px < Math.min(ax, bx)) {return true;};
        // The point is west of the edge when its slope from a is at least the edge's slope.
        // Vertical lines get MAX_VALUE.
        final double red = (ax != bx) ? ((by - ay) / (bx - ax)) : Double.MAX_VALUE;
        final double blue = (ax != px) ? ((py - ay) / (px - ax)) : Double.MAX_VALUE;
        return (blue >= red);
    }
}
