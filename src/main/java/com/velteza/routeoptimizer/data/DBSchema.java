package com.velteza.routeoptimizer.data;

/**
 * Column names of the route stops ("destinations" table) for code that reads stop cursors.
 */
public final class DBSchema {

    private DBSchema() {
    }

    public static final class ROUTES {

        public static final String LATITUDE = "latitude";
        public static final String LONGTITUDE = "longtitude";
        public static final String ROUTE_NAME = "name";

        private ROUTES() {
        }
    }
}
