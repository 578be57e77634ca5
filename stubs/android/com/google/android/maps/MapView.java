/* Stand-in for the Maps v1 add-on's MapView (com.google.android.maps, not served by any registry;
 * only the app's unused Maps v1 overlays refer to it): a blank map centred on 0,0 at zoom 1 in the
 * Web Mercator projection, placing child views at their geographic points. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private static final double WORLD_SIZE = 512; // pixels, 256 * 2^zoom at zoom 1

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            Point point = out == null ? new Point() : out;
            double lng = in.getLongitudeE6() / 1E6;
            double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, in.getLatitudeE6() / 1E6)));
            double y = Math.log(Math.tan(Math.PI / 4 + lat / 2));
            point.x = (int) Math.round(getWidth() / 2.0 + lng / 360.0 * WORLD_SIZE);
            point.y = (int) Math.round(getHeight() / 2.0 - y / (2 * Math.PI) * WORLD_SIZE);
            return point;
        }
    };

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point point = projection.toPixels(params.point, null);
                // Every child here is anchored bottom-centre on its point.
                x = point.x - width / 2;
                y = point.y - height;
            }
            child.layout(x, y, x + width, y + height);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int BOTTOM_CENTER = 81;

        /** Only MODE_MAP (placed at point) is laid out here. */
        public int mode = MODE_MAP;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
