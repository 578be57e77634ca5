package com.velteza.routeoptimizer.ui.listeners;

/**
 * Told by MapTouchableWrapper when the map it wraps is pressed.
 */
public interface MapTouchListener {
    void onMapTouched();
}
