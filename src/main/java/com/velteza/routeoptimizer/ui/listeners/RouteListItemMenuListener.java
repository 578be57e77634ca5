/*
 * Callback for a route list item's assign-user menu action, given position and route.
 */
package com.velteza.routeoptimizer.ui.listeners;

import com.velteza.routeoptimizer.data.Route;

public interface RouteListItemMenuListener {


    void onAssignUserClicked(final int routeIndex, final Route route);
}
