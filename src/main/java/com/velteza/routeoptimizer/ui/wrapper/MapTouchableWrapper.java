/*
 * Wraps a map view in a FrameLayout so the time of each new touch can be recorded before the event
 * reaches the map. A listener can be notified at the same moment. wasMapRecentlyTouched then
 * reports whether that touch is within five seconds. Callers can use this to tell user map
 * interaction apart from other activity.
 */
package com.velteza.routeoptimizer.ui.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteza.routeoptimizer.ui.listeners.MapTouchListener;

public class MapTouchableWrapper extends FrameLayout {
    /**
     * Window, in milliseconds, within which a touch counts as recent: 5000 ms, i.e. five seconds.
     */
    private static final int MAP_TOUCH_THRESHOLD_IN_MS = 5000;
    
    /**
     * Zero until the first ACTION_DOWN, so before any touch the elapsed time is huge and
     * wasMapRecentlyTouched returns false.
     */
    private long lastTouchTimestamp;
    private MapTouchListener mapTouchListener;

    public MapTouchableWrapper(Context context) {
        super(context);
    }

    public MapTouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapTouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMapTouchListener(final MapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is acted on, so each gesture records one timestamp and fires the
        // listener once, not on every move event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTimestamp = System.currentTimeMillis();
                // The listener is optional, but the timestamp is recorded even when none is set.
                if (mapTouchListener != null) {
                    mapTouchListener.onMapTouched();
                }
                break;
        }

        // Always passes the event on to the super implementation, so child views such as the map
        // still receive every touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Example: a touch recorded at 10000 ms checked at 14000 ms gives 4000, which is below 5000,
     * so the result is true. Checked at 16000 ms the gap is 6000 and the result is false.
     */
    public boolean wasMapRecentlyTouched() {
        final long touchTimestamp = System.currentTimeMillis();
        final long touchPeriod = touchTimestamp - lastTouchTimestamp;
        return touchPeriod < MAP_TOUCH_THRESHOLD_IN_MS;
    }
}
