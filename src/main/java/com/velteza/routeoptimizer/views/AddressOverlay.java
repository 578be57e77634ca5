/*
 * Draws one numbered route stop on a Google MapView and shows an info balloon for it when the map
 * is tapped. draw centres a visited or unvisited bitmap on the address's projected pixel position
 * and writes the stop number over it. onTap creates a BalloonView on first use, anchored at that
 * position, then shows it for taps on the marker and hides it for any other tap. The Address
 * object is shared with the balloon, whose checkbox changes its visited flag, so the next draw
 * picks the other bitmap.
 */
package com.velteza.routeoptimizer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.velteza.routeoptimizer.data.Address;

public class AddressOverlay extends Overlay {

    int number;
    GeoPoint pos;
    Bitmap bgUnvisited, bgVisited;

    BalloonView balloon;
    boolean created = true;

    Address address;

    public AddressOverlay(Address address, int number, Bitmap visited, Bitmap unvisited) {
        super();
        this.number = number;
        pos = address.getGeoPoint();
        bgVisited = visited;
        bgUnvisited = unvisited;
        this.address = address;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {

        Point touchPosition = new Point();
        mapView.getProjection().toPixels(point, touchPosition);

        Point imgPosition = new Point();
        mapView.getProjection().toPixels(pos, imgPosition);

        // The balloon is created on the first tap anywhere on the map and then kept. BOTTOM_CENTER
        // with MODE_MAP pins its bottom edge to the geo position, so it moves with the map.
        if (balloon == null) {
            balloon = new BalloonView(mapView.getContext(), 0, mapView);
            created = false;

            MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    pos,
                    MapView.LayoutParams.BOTTOM_CENTER);
            lp.mode = MapView.LayoutParams.MODE_MAP;
            balloon.setLayoutParams(lp);

            balloon.setData(address);

            mapView.addView(balloon);
            created = true;
        }

        boolean isVisible = false;

        // Both centres are shifted by the same half-size, so the offsets cancel and the test
        // compares the tap pixel with the marker pixel directly.
        int containerX = touchPosition.x + bgVisited.getWidth() / 2;
        int containerY = touchPosition.y + bgVisited.getHeight() / 2;

        int x = imgPosition.x + bgVisited.getWidth() / 2;
        int y = imgPosition.y + bgVisited.getHeight() / 2;

        // The hit box is the bitmap's size centred on the marker. With a 40x40 bitmap at
        // (100,200), a tap at (115,190) gives offsets 15 and 10, both under 20, and shows the
        // balloon. A tap at (125,200) gives 25 and hides it.
        if (Math.abs(containerX - x) < bgVisited.getWidth() / 2
                && Math.abs(containerY - y) < bgVisited.getHeight() / 2) {
            isVisible = true;
        }

        balloon.setVisibility(isVisible);

        return super.onTap(point, mapView);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);

        Paint textPaint = new Paint();
        textPaint.setTextSize(18);
        textPaint.setColor(Color.BLACK);

        Projection projection = mapView.getProjection();

        Point pt = new Point();
        projection.toPixels(pos, pt);
        String numberText = String.valueOf(number);

        Rect bounds = new Rect();
        textPaint.getTextBounds(numberText, 0, numberText.length(), bounds);

        // bgVisited's size positions either bitmap, so the unvisited one is centred only when it
        // has the same dimensions.
        canvas.drawBitmap(address.isVisited() ? bgVisited : bgUnvisited, pt.x - bgVisited.getWidth() / 2, pt.y - bgVisited.getHeight() / 2, textPaint);
        // Subtracting the text bounds' centre centres the number on the point. With bounds top -14
        // and bottom 0, centerY is -7, so the baseline lands at pt.y + 7 - 3, which lifts the text
        // 3 pixels.
        canvas.drawText(String.valueOf(number), pt.x - bounds.centerX(), pt.y - bounds.centerY() - 3, textPaint);
    }

}
