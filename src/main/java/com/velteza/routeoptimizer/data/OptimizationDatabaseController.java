package com.velteza.routeoptimizer.data;

import android.content.Context;

import java.util.List;

/**
 * Opens and stores routes for the route list: loads a stored route, records the optimization it
 * is opened with, and stores routes fetched from the server, each time making the route the
 * current one in the DB. One controller serves one such sequence of calls.
 */
public class OptimizationDatabaseController {

    private final Context context;
    private final DBAdapter dbAdapter;

    /**
     * The route the last getRouteByTableId or saveRoute call handled; createOptimization applies
     * to it.
     */
    private Route route;

    private OptimizationDatabaseController(Context context) {
        this.context = context.getApplicationContext();
        this.dbAdapter = DBAdapter.getInstance(this.context);
    }

    public static OptimizationDatabaseController getInstance(Context context) {
        return new OptimizationDatabaseController(context);
    }

    /**
     * Stores a route fetched from the server with its path and directions, and makes it the
     * current route, in the DB and in DataProvider.
     */
    public void saveRoute(Route route) {
        DataProvider.getInstance().storeAsCurrentRoute(route, context);
        this.route = DataProvider.getInstance().getCurrentRoute();
    }

    /**
     * The stored route with the given table id, with its stops and directions, or null.
     */
    public Route getRouteByTableId(long tableId) {
        route = dbAdapter.getRouteById(tableId);
        return route;
    }

    /**
     * Records the distance and travel time (seconds) of the route loaded last and, when
     * isCurrent is set, makes it the current route in the DB. The stops are those of that route.
     */
    public void createOptimization(List<Address> addresses, double distance, long duration,
                                   long workerId, boolean isCurrent) {
        if (route == null) {
            return;
        }
        dbAdapter.updateRouteTimeAndDistance(route.getTableId(), distance, duration);
        if (isCurrent) {
            route.setCurrent(true);
            dbAdapter.saveCurrentRoute(route);
        }
    }

    /**
     * Ends the sequence: later calls to createOptimization change nothing. The shared DB
     * connection stays open for the rest of the app.
     */
    public void close() {
        route = null;
    }
}
