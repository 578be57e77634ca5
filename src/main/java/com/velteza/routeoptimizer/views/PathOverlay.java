/*
 * Draws a route on a Google MapView as a stroked line: either one straight segment between two geo
 * points or a polyline through a list of them. The constructor used decides the mode. The list
 * constructor leaves from and to null and sizes a Point array, while the pair constructor leaves
 * the list null. draw branches on whether the list is null.
 */
package com.velteza.routeoptimizer.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class PathOverlay extends Overlay {

    GeoPoint from, to;
    ArrayList<GeoPoint> geoPoints;
    Point[] points;
    Paint paint;

    public PathOverlay (GeoPoint from, GeoPoint to) {
        super();
        this.from = from;
        this.to = to;

        initPaint();
    }

    public PathOverlay (ArrayList<GeoPoint> geoPoints) {
        super();
        // The array is sized once from the list, so the list must not grow afterwards or the
        // indexing in draw runs past the end of the array.
        points = new Point[geoPoints.size()];
        this.geoPoints = geoPoints;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0x8844BB22);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        if (geoPoints == null) {
            Point from = new Point();
            Point to = new Point();
            Path path = new Path();
            Projection projection = mapView.getProjection();
            projection.toPixels(this.from, from);
            projection.toPixels(this.to, to);
            path.moveTo(to.x, to.y);
            path.lineTo(from.x, from.y);
            canvas.drawPath(path, paint);
        } else {
            // An empty list draws nothing and returns before index 0 is read.
            if (geoPoints.size() == 0)
                return;
            Path fullpath = new Path();
            Point resPoint = null;
            Point point = null;
            
            Projection projection = mapView.getProjection();
            // The loop projects index 0 again, which adds a zero-length line to the same point.
            point = projection.toPixels(geoPoints.get(0), points[0]);
            fullpath.moveTo(point.x, point.y);

            // With A inside, B outside and C inside the view, A is joined, A–B is drawn and B is
            // remembered. At C the path moves to B and lines to C, so B–C is drawn as well.
            for (int i = 0; i < geoPoints.size(); i++) {
                projection = mapView.getProjection();
                point = projection.toPixels(geoPoints.get(i), points[i]);

                // Points outside the view are skipped; the path resumes from the last skipped one
                if (point.x <= mapView.getWidth() && point.x >= 0 && point.y <= mapView.getHeight() && point.y >= 0) {
                    if (resPoint != null) {
                        fullpath.moveTo(resPoint.x, resPoint.y);
                        resPoint = null;
                    }
                    fullpath.lineTo(point.x, point.y);
                } else {
                    // Only the first point in a run of outside points gets a line. With A inside,
                    // B and C outside and D inside, A–B is drawn and then C replaces B as the
                    // remembered point. D resumes from C, so B–C is left out.
                    if (resPoint == null)
                        fullpath.lineTo(point.x, point.y);
                    resPoint = point;
                }
            }
            canvas.drawPath(fullpath, paint);
        }
    }

}
