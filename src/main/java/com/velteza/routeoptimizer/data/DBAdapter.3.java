package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Local SQLite store for routes and their destinations, directions and paths. The write methods
 * hold this object's lock so that two saves do not mix their rows.
 */
public class DBAdapter {

    public final String TAG = DBAdapter.class.getSimpleName();

    private SQLiteDatabase db;

    /**
     * Replaces every stored direction of the route with the given list. A null list leaves the
     * stored rows untouched, while an empty list clears them.
     */
    public void saveDirections(long routeId, ArrayList<Direction> directions){
        synchronized (this){
            if (directions != null){
                openWrite();
                // The delete and all inserts share one transaction, so readers see either the old
                // set or the new set.
                db.beginTransaction();
                db.delete("directions", "routeuid = " + routeId, null);
                for (int i =0 ; i<directions.size();i++){
                    Direction dir = directions.get(i);
                    final ContentValues values = new ContentValues();
                    values.put("routeuid", routeId);
                    values.put("name", dir.getName());
                    // Each direction keeps both distance forms, false into "distance" and true
                    // into "distance_km", so either unit can be read without converting.
                    values.put("distance", dir.getDistance(false));
                    values.put("distance_km", dir.getDistance(true));
                    values.put("type", dir.getTravelMode());
                    values.put("maneuver", dir.getManeuver());
                    values.put("is_title", (dir.isTitle())? 1 : 0);
                    values.put("travel_name", dir.getTravelName());
                    values.put("travel_distance", dir.getTravelDistance());
                    values.put("travel_time", dir.getTravelTime());
                    db.insert("directions", null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Overwrites the route row with the given id and then appends the route's addresses. Existing
     * destinations are not removed here, so callers clear them first, as addOrUpdateRoute does, or
     * stops are stored twice.
     */
    public long updateRoute(Route route, long routeID){
        synchronized (this) {
            // The old row is read before this method opens its own write transaction.
            final Route oldRoute = getRouteById(routeID);
            int travelMode = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences")
                    .getInt("keySettingsTravelMode", 0);

            openWrite();

            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("routeid", route.getRouteId());

            values.put("routename", route.getRouteName() + "");

            // Only the distance column for the current travel mode setting is written. On update
            // the other column keeps its earlier value.
            if (travelMode == 0)
                values.put("distance", route.getDistance());
            else
                values.put("distance_walking", route.getDistance());

            // An updated route is always stored as a favorite, whatever the passed Route says.
            values.put("is_favorite", 1);

            values.put("is_current", route.isCurrent() ? 1 : 0);
            values.put("start_time", route.getTimeStart());
            values.put("end_time", route.getTimeEnd());
            values.put("ROUTE_GOT_FROM_SERVER", route.isGotFromServer() ? 1 : 0);

            values.put("is_optimized", route.isOptimized() ? 1 : 0);

            // A route without a problem id keeps the one already stored. If no stored row exists,
            // the column is set to null.
            if(oldRoute != null)
                values.put("optimizationProblemID", route !=  null && route.getProblemID() != null ? route.getProblemID() : oldRoute.getProblemID());
            else
                values.put("optimizationProblemID", route !=  null && route.getProblemID() != null ? route.getProblemID() : null );

            values.put("is_linked", route.isLinked() ? 1 : 0);
            values.put("route_date", route.getDateStart());
            values.put("route_timestamp", route.getTimestamp());
            values.put("is_round_trip", route.isRoundTrip() ? 1 : 0);
            values.put("lock_last", route.isLockLast() ? 1 : 0);
            values.put("travel_mode", route.getTravelMode());
            values.put("optimize", route.getOptimize());
            values.put("avoid", route.getAvoid());
            values.put("distance_unit", route.getDistanceUnit());
            values.put("disable_optimization", route.isOptimizationDisabled());

            values.put("geofence_polygon_size", route.getGeofencePolygonSize());
            values.put("geofence_polygon_type", route.getGeofencePolygonType());

            // The id matches the table's own "id" column, not the "routeid" value written above.
            final String where = "id = " + routeID;
            db.update("routes", values, where, null);

            for (Iterator<Address> it = route.getAddresses().iterator(); it.hasNext(); ) {
                final Address address = it.next();

                values = new ContentValues();

                values.put("routeuid", routeID);

                values.put("name", address.getName() + "");

                values.put("alias", address.getAlias());

                values.put("latitude", address.getLatitude());
                values.put("longtitude", address.getLongtitude());

                values.put("curbside_lat", address.getCurbsideLatitude());
                values.put("curbside_lon", address.getCurbsideLongitude());

                values.put("timestamp", address.getTimestamp());
                values.put("start_time", address.getTimeStart());
                values.put("end_time", address.getTimeEnd());
                values.put("DESTINATION_ID", address.getAddressID());
                values.put("is_visited", address.isVisited() ? 1 : 0);
                values.put("is_departed", address.isDeparted() ? 1 : 0);
                values.put("sequence", address.getSequence());
                values.put("weight", address.getWeight());
                values.put("cost", address.getCost());
                values.put("revenue", address.getRevenue());
                values.put("cube", address.getCube());
                values.put("pieces", address.getPieces());
                values.put("time", address.getTime());
                values.put("priority", address.getPriority());
                values.put("custom_fields", address.getCustomFields());
                values.put("custom_fields_config", address.getCustomFieldsConfig());
                values.put("contact_id", address.getContactId());
                values.put("dynamic_eta", address.getDynamicEstimatedArrivalTimestamp());
                values.put("dist_to_next", address.getDistanceToNextDestination());

                values.put("stop_type", address.getStopType());
                values.put("order_no", address.getOrderNumber());
                values.put("invoice_no", address.getInvoiceNumber());
                values.put("reference_no", address.getReferenceNumber());
                values.put("first_name", address.getFirstName());
                values.put("last_name", address.getLastName());
                values.put("email", address.getEmail());
                values.put("phone", address.getPhone());
                values.put("customer_po", address.getCustomerPo());
                values.put("customer_group", address.getGroup());

                values.put("pat", address.getProjectedArrivalTime());
                values.put("pdt", address.getProjectedDepartureTime());
                values.put("twe1", address.getTimeWindowEnd1());
                values.put("twe2", address.getTimeWindowEnd2());
                values.put("tws1", address.getTimeWindowStart1());
                values.put("tws2", address.getTimeWindowStart2());

                db.insert("destinations", null, values);
            }

            db.setTransactionSuccessful();

            db.endTransaction();

            close();

            // Returns the id it was given, whether or not a row was updated.
            return routeID;
        }
    }

    /**
     * Inserts a new route row and its addresses in one transaction and returns the new table id.
     */
    private long addToRoutes(Route route, boolean isFavorite, boolean isCurrent){
        synchronized (this) {
            System.out.println("Adding route: " + route.getRouteName() + " ID: " + route.getRouteId());
            int travelMode = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences")
                    .getInt("keySettingsTravelMode", 0);

            openWrite();

            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("routeid", route.getRouteId());

            values.put("routename", route.getRouteName() + "");

            if (travelMode == 0)
                values.put("distance", route.getDistance());
            else
                values.put("distance_walking", route.getDistance());

            values.put("is_favorite", isFavorite ? 1 : 0);

            // A new route also becomes current when no current route exists yet, so the first
            // stored route is always current.
            values.put("is_current", isCurrent ||
                    DataProvider.getInstance().getCurrentRoute() == null ? 1 : 0);
            values.put("start_time", route.getTimeStart());
            values.put("end_time", route.getTimeEnd());
            values.put("ROUTE_GOT_FROM_SERVER", route.isGotFromServer() ? 1 : 0);

            values.put("is_optimized", route.isOptimized() ? 1 : 0);

            values.put("is_linked", route.isLinked() ? 1 : 0);
            values.put("optimizationProblemID", route.getProblemID());
            values.put("route_date", route.getDateStart());
            values.put("route_timestamp", route.getTimestamp());
            values.put("is_round_trip", route.isRoundTrip() ? 1 : 0);
            values.put("lock_last", route.isLockLast() ? 1 : 0);

            values.put("travel_mode", route.getTravelMode());
            values.put("optimize", route.getOptimize());
            values.put("avoid", route.getAvoid());
            values.put("distance_unit", route.getDistanceUnit());
            values.put("disable_optimization", route.isOptimizationDisabled());

            values.put("geofence_polygon_size", route.getGeofencePolygonSize());
            values.put("geofence_polygon_type", route.getGeofencePolygonType());

            // SQLiteDatabase.insert returns -1 when the row cannot be inserted. That value is then
            // used as routeuid for the destinations.
            long routeID = db.insert("routes", null, values);

            for (Iterator<Address> it = route.getAddresses().iterator(); it.hasNext(); ) {
                final Address address = it.next();

                values = new ContentValues();

                values.put("routeuid", routeID);

                values.put("name", address.getName() + "");

                values.put("alias", address.getAlias());

                values.put("latitude", address.getLatitude());
                values.put("longtitude", address.getLongtitude());
                values.put("timestamp", address.getTimestamp());
                values.put("start_time", address.getTimeStart());
                values.put("end_time", address.getTimeEnd());
                values.put("DESTINATION_ID", address.getAddressID());
                values.put("sequence", address.getSequence());
                values.put("weight", address.getWeight());
                values.put("cost", address.getCost());
                values.put("revenue", address.getRevenue());
                values.put("cube", address.getCube());
                values.put("pieces", address.getPieces());
                values.put("time", address.getTime());
                values.put("priority", address.getPriority());
                values.put("custom_fields", address.getCustomFields());
                values.put("custom_fields_config", address.getCustomFieldsConfig());

                values.put("curbside_lat", address.getCurbsideLatitude());
                values.put("curbside_lon", address.getCurbsideLongitude());

                values.put("is_visited", address.isVisited() ? 1 : 0);
                values.put("is_departed", address.isDeparted() ? 1 : 0);
                values.put("contact_id", address.getContactId());
                values.put("dynamic_eta", address.getDynamicEstimatedArrivalTimestamp());
                values.put("dist_to_next", address.getDistanceToNextDestination());

                values.put("stop_type", address.getStopType());
                values.put("order_no", address.getOrderNumber());
                values.put("invoice_no", address.getInvoiceNumber());
                values.put("reference_no", address.getReferenceNumber());
                values.put("first_name", address.getFirstName());
                values.put("last_name", address.getLastName());
                values.put("email", address.getEmail());
                values.put("phone", address.getPhone());
                values.put("customer_po", address.getCustomerPo());
                values.put("customer_group", address.getGroup());

                values.put("pat", address.getProjectedArrivalTime());
                values.put("pdt", address.getProjectedDepartureTime());
                values.put("twe1", address.getTimeWindowEnd1());
                values.put("twe2", address.getTimeWindowEnd2());
                values.put("tws1", address.getTimeWindowStart1());
                values.put("tws2", address.getTimeWindowStart2());

                db.insert("destinations", null, values);
            }

            db.setTransactionSuccessful();

            db.endTransaction();

            close();

            return routeID;
        }
    }

    /**
     * Returns the table id of the first route whose "routeid" matches, or -1 when none does. The
     * match uses LIKE, so it ignores ASCII case and treats % and _ as wildcards.
     */
    public long getTableRouteIdIfExist(String routeID) {
        long id = -1;
        openWrite();
        Cursor cursor = db.query("routes", null, "routeid LIKE ?", new String[]{String.valueOf(routeID)}, null, null, null);
        if (cursor == null || cursor.getCount() == 0)
            return id;
        cursor.moveToFirst();
        id = cursor.getLong(cursor.getColumnIndex("id"));
        return id;
    }

    /**
     * Lists "routeid" values of routes that are optimized but not linked. It returns an empty
     * array, never null, when there are none.
     */
    public String[] getRoutesLocalIds() {
        openWrite();
        Cursor c = db.query("routes", null, "is_linked = 0 AND is_optimized = 1", null, null, null, null);
        String[] list;
        if (c != null && c.getCount() != 0) {
            list = new String[c.getCount()];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The cursor position is 0-based, so it maps straight onto the array index.
                list[c.getPosition()] = c.getString(c.getColumnIndex("routeid"));
                c.moveToNext();
            }
        } else list = new String[0];
        return list;
    }

    /**
     * Uses the same filter as getRoutesLocalIds but returns "routename" values.
     */
    public String[] getRoutesLocalNames() {
        openWrite();
        Cursor c = db.query("routes", null, "is_linked = 0 AND is_optimized = 1", null, null, null, null);
        String[] list;
        if (c != null && c.getCount() != 0) {
            list = new String[c.getCount()];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list[c.getPosition()] = c.getString(c.getColumnIndex("routename"));
                c.moveToNext();
            }
        } else list = new String[0];
        return list;
    }

    /**
     * Decides between update and insert by "routeid", so one server route maps to a single table
     * row and keeps its table id.
     */
    public long addOrUpdateRoute(Route route) {
        long tableRouteID = getTableRouteIdIfExist(route.getRouteId());
        System.out.println("Route ID: " + tableRouteID);
        if (tableRouteID >= 0) {
            Log.d(TAG, "Updating route...");
            // Destinations, path and directions are removed before updateRoute, which only appends
            // destinations. Skipping this step would duplicate stops.
            clearRouteInfo(tableRouteID);
            updateRoute(route, tableRouteID);
        } else {
            Log.d(TAG, "Creating new route...");
            tableRouteID = addToRoutes(route, true, route.isCurrent());
        }
        return tableRouteID;
    }

    /**
     * Empties every table in one transaction. The connection is left open.
     */
    public void clearData() {
        openWrite();

        db.beginTransaction();

        db.delete("routes", null, null);
        db.delete("destinations", null, null);
        db.delete("directions", null, null);
        db.delete("table_notes", null, null);
        db.delete("table_contacts", null, null);
        db.delete("TABLE_TEMP_LOCATION", null, null);
        db.delete("TABLE_TEMP_ADDRESSES", null, null);
        db.delete("paths", null, null);
        db.delete("temp_activity", null, null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes routes that came from the server, except the current one, together with their
     * destinations, path and directions.
     */
    public void removeAllRoutesFromServer() {
        openWrite();

        Cursor cur = db.query("routes",
                null,
                "ROUTE_GOT_FROM_SERVER=1 AND is_current=0",
                null, null, null, null);
        while (cur.moveToNext()) {
            // Each route is removed in its own transaction. The calls below start nested
            // transactions inside it.
            db.beginTransaction();
            long id = cur.getLong(cur.getColumnIndex("id"));
            // deleteRoute removes only the route row. The child rows go in clearRouteInfo.
            deleteRoute(id);
            clearRouteInfo(id);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cur.close();
        close();
    }

    /**
     * Removes the rows hanging off a route table id but keeps the route row itself.
     */
    public void clearRouteInfo(long tableRouteID){
        Log.d(TAG, "Clearing route info");
        deleteAddressesByRoute(tableRouteID);
        deletePathWithId(tableRouteID);
        deleteDirections(tableRouteID);
    }

    private void deleteDirections(long tableRouteID){
        openWrite();
        db.beginTransaction();
        Cursor oldDirections = db.query("directions", null, "routeuid = " + tableRouteID, null, null, null, null);
        System.out.println("Old Directions amount: " + oldDirections.getCount());

        // The delete runs only when the count shows rows for this route.
        if (oldDirections.getCount() > 0)
            db.delete("directions", "routeuid = " + tableRouteID, null);

        db.setTransactionSuccessful();
        db.endTransaction();
        oldDirections.close();
    }

    /**
     * Deletes only the row in "routes". Destinations, path and directions remain until
     * clearRouteInfo runs.
     */
    public void deleteRoute(long id) {
        openWrite();

        db.beginTransaction();

        int amountDeleted = db.delete("routes", "id = " + id, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
