package com.velteza.routeoptimizer.data;

/**
 * Column names of the route stops ("destinations" table) for code that reads stop cursors.
 */
public final class DBSchema {

    private DBSchema() {
    }

    public static final class ROUTES {

        public static final String LATITUDE = DBAdapter.LATITUDE;
        public static final String LONGTITUDE = DBAdapter.LONGTITUDE;
        public static final String ROUTE_NAME = DBAdapter.DESTINATION_NAME;

        private ROUTES() {
        }
    }
}
