package com.velteza.routeoptimizer.ui.activities;

/**
 * Implemented by the screen that hosts the route fragments; they call it after the current route
 * has changed so the host can redraw what depends on it.
 */
public interface UpdateUIListener {
    void updateUI();
}
