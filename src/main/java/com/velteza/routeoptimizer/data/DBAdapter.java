package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.velteza.routeoptimizer.lib.service.requestdata.SendCurrentLocationRequestData;
import com.velteza.routeoptimizer.utils.Formatters;
import java.util.Map;

public class DBAdapter {

    public static final String DATABASE_NAME = "velteza.db";
    /**
     * Raising this number makes DBHelper see an upgrade for existing installs; schema changes
     * below need a matching bump.
     */
    public static final int DATABASE_VERSION = 65;

    public static final String TABLE_DESTINATIONS = "destinations";

    public static final String TABLE_ROUTES = "routes";

    public static final String TABLE_PATHS = "paths";

    public static final String TABLE_DIRECTIONS = "directions";

    public static final String TABLE_RECENT_DESTINATIONS = "recent_destinations";

    public static final String TABLE_TEMP_LOCATION = "TABLE_TEMP_LOCATION";

    public static final String TABLE_TEMP_ADDRESSES = "TABLE_TEMP_ADDRESSES";

    public static final String TABLE_TEMP_ACTIVITY = "temp_activity";

    public static final String TABLE_NOTES = "table_notes";

    public static final String TABLE_CONTACTS = "table_contacts";

    public static final String TABLE_TEMP_CUSTOM_DATA = "temp_custom_data";

    public static final String ID = "id";

    public static final String ACTIVITY_ID = "activity_id";

    public static final String ACTIVITY_TYPE = "activity_type";

    public static final String ACTIVITY_MESSAGE = "activity_message";

    public static final String ACTIVITY_MEMBER_ID = "member_id";

    public static final String ACTIVITY_MEMBER_FIRST_NAME = "member_first_name";

    public static final String ACTIVITY_MEMBER_LAST_NAME = "member_last_name";

    public static final String ACTIVITY_TIMESTAMP = "activity_time";

    public static final String DEV_LAT = "DEV_LAT";

    public static final String DEV_LON = "DEV_LON";

    public static final String DEV_SPEED = "DEV_SPEED";

    public static final String DEV_COURSE = "DEV_COURSE";

    public static final String TIMESTAMP = "timestamp";

    public static final String DEV_GPS_ACCURACY = "accuracy";

    public static final String DEV_GPS_ALTITUDE = "altitude";

    public static final String DESTINATION_ID = "DESTINATION_ID";

    private static final String TEMP_ADDRESS_OPERATION_TYPE = "operation";

    /**
     * These values are stored in the operation column of queued rows, so renumbering them would
     * misread rows already on disk.
     */
    public static final int OPERATION_TYPE_MARK_AS_VISITED = 0;

    public static final int OPERATION_TYPE_MARK_AS_DEPARTED = 1;

    private static final String TEMP_ADDRESS_OPERATION_STATE = "op_state";

    /**
     * Fixed cursor positions for the paths table. They must be kept in step with the column order
     * of CREATE_TABLE_PATHS.
     */
    private static final int PATH_COLUMN_ROUTE_ID = 2;

    private static final int PATH_COLUMN_LATITUDE = 3;

    private static final int PATH_COLUMN_LONGITUDE = 4;

    public static final String NOTE_SERVER_ID = "server_id";

    public static final String NOTE_ROUTE_ID = "route_id";

    public static final String NOTE_ADDRESS_ID = "address_id";

    public static final String NOTE_TITLE = "title";

    public static final String NOTE_CONTENT = "content";

    public static final String NOTE_ACTIVITY_TYPE = "activity_type";

    public static final String NOTE_UPLOAD_ID = "upload_id";

    /**
     * This string is the column name on existing databases. Changing its spelling would point
     * reads and writes at a column that does not exist.
     */
    public static final String NOTE_UPLOAD_EXTENSION = "uload_extension";

    public static final String NOTE_UPLOAD_URL = "upload_url";

    public static final String NOTE_UPLOAD_TYPE = "upload_type";

    public static final String NOTE_TIME_FRIENDLY = "time_friendly";

    public static final String NOTE_LATITUDE = "lat";

    public static final String NOTE_LONGITUDE = "lng";

    public static final String NOTE_LOCAL_TIME = "local_time";

    public static final String NOTE_IMAGE_PATH = "image_path";

    /**
     * Same column name as TIMESTAMP; both constants refer to the "timestamp" column.
     */
    public static final String NOTE_TIMESTAMP = "timestamp";

    public static final String NOTE_IS_SIGNATURE = "is_signature";

    /**
     * Same string as NOTE_SERVER_ID; each table has its own "server_id" column.
     */
    public static final String CONTACTS_SERVER_ID = "server_id";

    public static final String CONTACTS_GROUP = "address_group";

    public static final String CONTACTS_ALIAS = "address_alias";

    public static final String CONTACTS_ADDRESS_FIRST = "address_first";

    public static final String CONTACTS_ADDRESS_SECOND = "address_second";

    public static final String CONTACTS_FIRST_NAME = "first_name";

    public static final String CONTACTS_LAST_NAME = "last_name";

    public static final String CONTACTS_EMAIL = "email";

    public static final String CONTACTS_PHONE_NUMBER = "phone_number";

    public static final String CONTACTS_CITY = "city";

    public static final String CONTACTS_STATE_ID = "state_id";

    public static final String CONTACTS_COUNTRY_ID = "country_id";

    public static final String CONTACTS_ZIP = "zip";

    public static final String CONTACTS_COLOR = "color";

    public static final String CONTACTS_INCLUDED_IN_ROUTES = "included_in_routes";

    public static final String CONTACTS_LAST_VISITED_TIMESTAMP = "last_visited_timestamp";

    public static final String CONTACTS_LAST_ROUTED_TIMESTAMP = "last_routed_timestamp";

    public static final String ROUTE = "routeuid";

    public static final String DISTANCE = "distance";

    public static final String DISTANCEKM = "distance_km";

    public static final String TYPE = "type";

    public static final String MANEUVER = "maneuver";

    public static final String ROUTEID = "routeid";

    public static final String DESTINATION_NAME = "name";

    public static final String ALIAS = "alias";

    public static final String LATITUDE = "latitude";

    /**
     * Stored column name. It is shared by the destinations, paths and recent_destinations tables
     * and must keep this spelling.
     */
    public static final String LONGTITUDE = "longtitude";

    public static final String ROUTENAME = "routename";

    public static final String ISFAVORITE = "is_favorite";

    public static final String ISCURRENT = "is_current";

    public static final String ISRECENT = "is_recent";

    public static final String ROUTETRAVELTIME = "routetraveltime";

    public static final String DISTANCE_WALKING = "distance_walking";

    public static final String ROUTETRAVELTIME_WALKING = "routetraveltime_walking";

    public static final String ROUTE_GOT_FROM_SERVER = "ROUTE_GOT_FROM_SERVER";

    public static final String ROUTE_POSITION = "position";

    public static final String ROUTE_TIMESTAMP = "route_timestamp";

    public static final String ROUTE_DATE = "route_date";

    public static final String DESTINATIONS_SEQUENCE = "sequence";

    public static final String DESTINATIONS_WEIGHT = "weight";

    public static final String DESTINATIONS_COST = "cost";

    public static final String DESTINATIONS_REVENUE = "revenue";

    public static final String DESTINATIONS_CUBE = "cube";

    public static final String DESTINATIONS_PIECES = "pieces";

    public static final String DESTINATIONS_TIME = "time";

    public static final String DESTINATIONS_PRIORITY = "priority";

    public static final String DESTINATIONS_CUSTOM_FIELDS = "custom_fields";

    public static final String DESTINATIONS_CUSTOM_FIELDS_CONFIG = "custom_fields_config";

    public static final String CURBSIDE_LATITUDE = "curbside_lat";

    public static final String CURBSIDE_LONGITUDE = "curbside_lon";

    public static final String DESTINATIONS_CONTACT_ID = "contact_id";

    public static final String DESTINATIONS_DYNAMIC_ESTIMATED_ARRIVAL_TIME = "dynamic_eta";

    public static final String DESTINATIONS_DISTANCE_TO_NEXT_DESTINATION = "dist_to_next";

    public static final String DESTINATIONS_STOP_TYPE = "stop_type";

    public static final String DESTINATIONS_ORDER_NUMBER = "order_no";

    public static final String DESTINATIONS_INVOICE_NUMBER = "invoice_no";

    public static final String DESTINATIONS_REFERENCE_NUMBER = "reference_no";

    public static final String DESTINATIONS_FIRST_NAME = "first_name";

    public static final String DESTINATIONS_LAST_NAME = "last_name";

    public static final String DESTINATIONS_EMAIL = "email";

    public static final String DESTINATIONS_PHONE = "phone";

    public static final String DESTINATIONS_CUSTOMER_PO = "customer_po";

    public static final String DESTINATIONS_CUSTOMER_GROUP = "customer_group";

    public static final String DESTINATIONS_PROJECTED_ARRIVAL_TIME = "pat";

    public static final String DESTINATIONS_PROJECTED_DEPARTURE_TIME = "pdt";

    public static final String DESTINATIONS_TIME_WINDOW_START1 = "tws1";

    public static final String DESTINATIONS_TIME_WINDOW_END1 = "twe1";

    public static final String DESTINATIONS_TIME_WINDOW_START2 = "tws2";

    public static final String DESTINATIONS_TIME_WINDOW_END2 = "twe2";

    public static final String ROUTE_START_TIME = "start_time";

    public static final String ROUTE_END_TIME = "end_time";

    public static final String ROUTE_PROBLEM_ID = "optimizationProblemID";

    public static final String ROUTE_IS_LINKED = "is_linked";

    /**
     * Same names as ROUTE_START_TIME and ROUTE_END_TIME. The routes table uses
     * DESTINATIONS_END_TIME for its end_time column.
     */
    public static final String DESTINATIONS_START_TIME = "start_time";

    public static final String DESTINATIONS_END_TIME = "end_time";

    public static final String DESTINATIONS_IS_VISITED = "is_visited";

    public static final String DESTINATIONS_IS_DEPARTED = "is_departed";

    public static final String DESTINATIONS_IS_SHOWN = "is_shown";

    public static final String IS_OPTIMIZED = "is_optimized";

    public static final String IS_ROUND_TRIP = "is_round_trip";

    public static final String LOCK_LAST = "lock_last";

    public static final String TRAVEL_MODE = "travel_mode";

    public static final String OPTIMIZE = "optimize";

    public static final String AVOID = "avoid";

    public static final String DISTANCE_UNIT = "distance_unit";

    public static final String DISABLE_OPTIMIZATION = "disable_optimization";

    public static final String DIRECTIONS_IS_TITLE = "is_title";

    public static final String DIRECTIONS_TRAVEL_NAME = "travel_name";

    public static final String DIRECTIONS_TRAVEL_TIME = "travel_time";

    public static final String DIRECTIONS_TRAVEL_DISTANCE = "travel_distance";

    public static final String ROUTE_GEOFENCE_POLYGON_TYPE = "geofence_polygon_type";

    public static final String ROUTE_GEOFENCE_POLYGON_SIZE = "geofence_polygon_size";

    public static final int MAX_NUMBER_OF_RECENT_ADDRESSES = 20;

    /**
     * Queue of location samples waiting to be sent. Rows are read one at a time by
     * getFirstOfTempLocation and removed by id.
     */
    private static final String CREATE_TABLE_TEMP_LOCATION = "CREATE TABLE "
            + TABLE_TEMP_LOCATION
            + " ("
            + ID
            + " integer primary key autoincrement, "
            + ROUTEID
            + " text, "
            + DEV_LAT
            + " real, "
            + DEV_LON
            + " real, "
            + DEV_SPEED
            + " real, "
            + DEV_COURSE
            + " real, "
            + TIMESTAMP
            + " text not null, "
            + DEV_GPS_ACCURACY
            + " real, "
            + DEV_GPS_ALTITUDE
            + " real "
            + " )";

    private static final String CREATE_TABLE_TEMP_CUSTOM_DATA = "CREATE TABLE "
            + TABLE_TEMP_CUSTOM_DATA
            + " ("
            + ID
            + " integer primary key autoincrement, "
            + ROUTEID
            + " text, "
            + DESTINATION_ID
            + " long, "
            + DESTINATIONS_CUSTOM_FIELDS
            + " text, "
            + TIMESTAMP
            + " text not null, "
            + ROUTENAME
            + " text, "
            + DESTINATION_NAME
            + " text"
            + " )";

    /**
     * Queue of visited/departed changes. operation holds an OPERATION_TYPE_* value, and op_state
     * defaults to 1 when no state is put.
     */
    private static final String CREATE_TABLE_TEMP_ADDRESSES = "CREATE TABLE "
            + TABLE_TEMP_ADDRESSES + " (" + ID
            + " integer primary key autoincrement, " + ROUTEID + " text, "
            + DESTINATION_ID + " long, " + DEV_LAT + " real, " + DEV_LON
            + " real, " + DEV_SPEED + " real, " + TEMP_ADDRESS_OPERATION_TYPE
            + " integer default 0, " + TEMP_ADDRESS_OPERATION_STATE
            + " integer default 1, " + TIMESTAMP + " text, " + ROUTENAME
            + " text, " + DESTINATION_NAME + " text" + " )";

    /**
     * "long" is not a native SQLite type. It gives the column NUMERIC affinity, so whole numbers
     * are still stored as integers.
     */
    private static final String CREATE_TABLE_TEMP_ACTIVITY = "CREATE TABLE "
            + TABLE_TEMP_ACTIVITY + " (" + ID
            + " integer primary key autoincrement, " + ROUTEID + " text, "
            + ACTIVITY_TIMESTAMP + " long" + ", " + DESTINATION_ID + " long"
            + ", " + ACTIVITY_ID + " text, " + ACTIVITY_TYPE + " text, "
            + ACTIVITY_MESSAGE + " text, " + ACTIVITY_MEMBER_ID + " long, "
            + ACTIVITY_MEMBER_FIRST_NAME + " text, " + ACTIVITY_MEMBER_LAST_NAME
            + " text )";

    private static final String CREATE_TABLE_NOTES = "CREATE TABLE "
            + TABLE_NOTES + " (" + ID + " integer primary key autoincrement, "
            + NOTE_SERVER_ID + " long, " + NOTE_ROUTE_ID + " text, "
            + NOTE_ADDRESS_ID + " text, " + NOTE_TITLE + " text, "
            + NOTE_CONTENT + " text, " + NOTE_ACTIVITY_TYPE + " text, "
            + NOTE_UPLOAD_ID + " text, " + NOTE_UPLOAD_EXTENSION + " text, "
            + NOTE_UPLOAD_URL + " text, " + NOTE_UPLOAD_TYPE + " text, "
            + NOTE_TIME_FRIENDLY + " text, " + NOTE_LATITUDE + " text, "
            + NOTE_LONGITUDE + " text, " + NOTE_LOCAL_TIME + " text, "
            + NOTE_IMAGE_PATH + " text, " + NOTE_TIMESTAMP
            + " integer default 0, " + NOTE_IS_SIGNATURE
            + " integer default 0, " + ROUTENAME + " text, " + DESTINATION_NAME
            + " text )";

    /**
     * This is the only CREATE with IF NOT EXISTS. It can run against a database that already has
     * the contacts table without failing.
     */
    private static final String CREATE_TABLE_ADDRESS_BOOK_CONTACTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTACTS
            + " ("
            + ID
            + " integer primary key autoincrement, "
            + CONTACTS_SERVER_ID
            + " long, "
            + CONTACTS_GROUP
            + " text, "
            + CONTACTS_ALIAS
            + " text, "
            + CONTACTS_ADDRESS_FIRST
            + " text, "
            + CONTACTS_ADDRESS_SECOND
            + " text, "
            + CONTACTS_FIRST_NAME
            + " text, "
            + CONTACTS_LAST_NAME
            + " text, "
            + CONTACTS_EMAIL
            + " text, "
            + CONTACTS_PHONE_NUMBER
            + " text, "
            + CONTACTS_CITY
            + " text, "
            + CONTACTS_STATE_ID
            + " text, "
            + CONTACTS_COUNTRY_ID
            + " text, "
            + CONTACTS_ZIP
            + " text, "
            + DEV_LAT
            + " real, "
            + DEV_LON
            + " real, "
            + CONTACTS_COLOR
            + " text, "
            + CONTACTS_INCLUDED_IN_ROUTES
            + " text, "
            + CONTACTS_LAST_VISITED_TIMESTAMP
            + " text, "
            + CONTACTS_LAST_ROUTED_TIMESTAMP
            + " text" + ")";

    /**
     * Rows not tied to a route keep routeuid -1. name, distance and distance_km are NOT NULL, so
     * an insert must supply all three.
     */
    private static final String CREATE_TABLE_DIRECTIONS = "CREATE TABLE "
            + TABLE_DIRECTIONS + " (" + ID
            + " integer primary key autoincrement, " + ROUTE
            + " integer default -1," + "" + DESTINATION_NAME + " text not null,"
            + " " + DISTANCE + " real not null," + DISTANCEKM
            + " real not null," + TYPE + " integer default 0," + MANEUVER
            + " text, " + DIRECTIONS_IS_TITLE + " integer default 0, "
            + DIRECTIONS_TRAVEL_NAME + " text, " + DIRECTIONS_TRAVEL_TIME
            + " real default 0, " + DIRECTIONS_TRAVEL_DISTANCE
            + " real default 0" + " )";

    /**
     * Latitude, longtitude and name are required. Every other column falls back to 0 or NULL when
     * an insert leaves it out.
     */
    private static final String CREATE_TABLE_DESTINATIONS = "CREATE TABLE "
            + TABLE_DESTINATIONS + " (" + ID
            + " integer primary key autoincrement, " + ROUTE
            + " integer default -1," + "" + DESTINATION_NAME + " text not null,"
            + " " + ALIAS + " text," + " " + LATITUDE
            + " real not null," + LONGTITUDE + " real not null, " + ISRECENT
            + " integer default 0, " + TIMESTAMP + " integer default 0, "
            + DESTINATIONS_IS_VISITED + " integer default 0, "
            + DESTINATIONS_IS_DEPARTED + " integer default 0, "
            + DESTINATIONS_IS_SHOWN + " integer default 0, "
            + DESTINATIONS_START_TIME + " long default 0, " + DESTINATION_ID
            + " long default 0, " + DESTINATIONS_END_TIME
            + " long default 0, " + DESTINATIONS_SEQUENCE + " text, "
            + DESTINATIONS_WEIGHT + " text, " + DESTINATIONS_COST + " text, "
            + DESTINATIONS_REVENUE + " text, " + DESTINATIONS_CUBE
            + " text, " + DESTINATIONS_PIECES + " text, " + DESTINATIONS_TIME
            + " text, " + DESTINATIONS_PRIORITY + " text, "
            + DESTINATIONS_CUSTOM_FIELDS + " text, " + CURBSIDE_LATITUDE
            + " real, " + CURBSIDE_LONGITUDE + " real, "
            + DESTINATIONS_CONTACT_ID + " long default 0, "
            + DESTINATIONS_DYNAMIC_ESTIMATED_ARRIVAL_TIME
            + " long default 0, " + DESTINATIONS_DISTANCE_TO_NEXT_DESTINATION
            + " real, " + DESTINATIONS_STOP_TYPE + " text, "
            + DESTINATIONS_ORDER_NUMBER + " text, "
            + DESTINATIONS_INVOICE_NUMBER + " text, "
            + DESTINATIONS_REFERENCE_NUMBER + " text, "
            + DESTINATIONS_FIRST_NAME + " text, " + DESTINATIONS_LAST_NAME
            + " text, " + DESTINATIONS_EMAIL + " text, " + DESTINATIONS_PHONE
            + " text, " + DESTINATIONS_CUSTOMER_PO + " text, "
            + DESTINATIONS_CUSTOMER_GROUP + " text, "
            + DESTINATIONS_PROJECTED_ARRIVAL_TIME + " long default 0, "
            + DESTINATIONS_PROJECTED_DEPARTURE_TIME + " long default 0, "
            + DESTINATIONS_TIME_WINDOW_START1 + " long default 0, "
            + DESTINATIONS_TIME_WINDOW_END1 + " long default 0, "
            + DESTINATIONS_TIME_WINDOW_START2 + " long default 0, "
            + DESTINATIONS_TIME_WINDOW_END2 + " long default 0, "
            + DESTINATIONS_CUSTOM_FIELDS_CONFIG + " text " + " )";

    /**
     * Column order here is id, routeuid, latitude, longtitude, and the PATH_COLUMN_* positions
     * depend on it.
     */
    private static final String CREATE_TABLE_PATHS = "CREATE TABLE "
            + TABLE_PATHS + " (" + ID
            + " integer primary key autoincrement, " + ROUTE
            + " integer default -1," + "" + LATITUDE + " real not null,"
            + LONGTITUDE + " real not null )";

    /**
     * distance and distance_walking default to -1, not 0, when a route row is inserted without
     * them. is_favorite defaults to 1.
     */
    private static final String CREATE_TABLE_ROUTES = "CREATE TABLE "
            + TABLE_ROUTES + " (" + ID + " integer primary key autoincrement, "
            + ROUTEID + " text, " + ROUTENAME + " text, " + DISTANCE
            + " real default -1, " + ISFAVORITE + " integer default 1, "
            + ISCURRENT + " integer default 0, " + ROUTETRAVELTIME
            + " long default 0 ," + ROUTE_POSITION
            + " long default 0, " + ROUTE_START_TIME
            + " long default 0, " + DESTINATIONS_END_TIME
            + " long default 0, " + ROUTE_TIMESTAMP + " long default 0, "
            + ROUTE_DATE
            + " long default 0, " + DISTANCE_WALKING
            + " real default -1, " + ROUTETRAVELTIME_WALKING
            + " long default 0, " + ROUTE_GOT_FROM_SERVER
            + " integer default 0" + ", " + ROUTE_PROBLEM_ID + " text" + ", "
            + ROUTE_IS_LINKED + " integer default 0" + ", " + IS_OPTIMIZED
            + " integer default 0, " + IS_ROUND_TRIP
            + " integer default 0, " + LOCK_LAST + " integer default 0, "
            + TRAVEL_MODE + " text, " + OPTIMIZE + " text, " + AVOID
            + " text, " + DISTANCE_UNIT + " text, " + DISABLE_OPTIMIZATION
            + " integer default 0, " + ROUTE_GEOFENCE_POLYGON_TYPE + " text, "
            + ROUTE_GEOFENCE_POLYGON_SIZE + " real default 0" + " )";

    /**
     * Recent destinations have no route column and carry only what is needed to re-add a stop.
     */
    private static final String CREATE_TABLE_RECENT_DESTINATIONS = "CREATE TABLE "
            + TABLE_RECENT_DESTINATIONS
            + " ("
            + ID
            + " integer primary key autoincrement, "
            + DESTINATION_NAME
            + " text not null,"
            + " "
            + ALIAS
            + " text,"
            + " "
            + LATITUDE
            + " real not null,"
            + LONGTITUDE
            + " real not null, "
            + DESTINATION_ID
            + " long default 0, "
            + CURBSIDE_LATITUDE
            + " real, "
            + CURBSIDE_LONGITUDE
            + " real, "
            + DESTINATIONS_CONTACT_ID
            + " long default 0 " + " )";

    public final String TAG = DBAdapter.class.getSimpleName();

    private SQLiteDatabase db;

    private DBHelper dbHelper;

    private static DBAdapter instance;

    private DBAdapter(Context ctx) {
        dbHelper = new DBHelper(ctx);
    }

    /**
     * Lazily created singleton. Only the Context from the first call is handed to DBHelper; later
     * ctx arguments are ignored.
     */
    public static synchronized DBAdapter getInstance(Context ctx) {
        if (instance == null) {
            instance = new DBAdapter(ctx);
        }

        return instance;
    }

    /**
     * Runs one ALTER TABLE statement and treats any SQLException as "column already exists", so an
     * upgrade that adds a column can run again on a database that has it. Every other SQL error is
     * swallowed here too and shows up only as this debug log line.
     */
    private void executeAlterTableWithExceptionHandling(SQLiteDatabase db,
            String alterTableStatement) {

        try {
            // db is declared as SQLiteDatabase, so instanceof is false only when db is null. Any
            // non-null handle always takes the SQLiteInstrumentation branch. The same pattern
            // recurs in every method below.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(alterTableStatement);
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) db, alterTableStatement);
            }
        } catch (SQLException sqlException) {

            if (sqlException != null)
                Log.d(TAG,
                        "ADD COLUMN " + alterTableStatement
                                + " already exists");
        }

    }

    private void openWrite() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Reads use the writable handle too. Only this method is synchronized, so it does not
     * serialize the writers that call openWrite directly.
     */
    private synchronized void openRead() {
        openWrite();
    }

    /**
     * Intentionally empty: the handle from openWrite stays open between calls and is reused by the
     * next one.
     */
    private void close() {
    }

    /**
     * Appends one location sample to the temp queue, tagged with the current route's ID. The
     * current route must be set, or the lookup of its ID fails first.
     */
    public void addLocationToTemp(
            SendCurrentLocationRequestData sendCurrentLocationRequestData) {

        openWrite();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ROUTEID, DataProvider.getInstance()
                .getCurrentRoute().getRouteId());
        contentValues.put(DEV_LAT, sendCurrentLocationRequestData.getDevLat());
        contentValues.put(DEV_LON, sendCurrentLocationRequestData.getDevLon());
        contentValues.put(DEV_SPEED,
                sendCurrentLocationRequestData.getDevSpeed());
        contentValues.put(DEV_COURSE,
                sendCurrentLocationRequestData.getDevCourse());
        // The timestamp column is NOT NULL. A sample with a null timestamp cannot be stored.
        contentValues.put(TIMESTAMP, sendCurrentLocationRequestData.getTimestamp());

        contentValues.put(DEV_GPS_ACCURACY,
                sendCurrentLocationRequestData.getAccuracy());
        contentValues.put(DEV_GPS_ALTITUDE,
                sendCurrentLocationRequestData.getAltitude());

        if (!(db instanceof SQLiteDatabase)) {
            db.insert(TABLE_TEMP_LOCATION, null,
                    contentValues);
        } else {
            SQLiteInstrumentation.insert((SQLiteDatabase) db,TABLE_TEMP_LOCATION, null,
                    contentValues);
        }

        close();
    }

    /**
     * Returns the first row of the pending location queue, or null when the queue is empty. The
     * query has no ORDER BY, so "first" is whatever row SQLite returns first. The row's id is set
     * as the table ID, which is the value removeTempLocationByID needs to delete this exact row.
     */
    public SendCurrentLocationRequestData getFirstOfTempLocation() {
        SendCurrentLocationRequestData sendCurrentLocationRequestData = new SendCurrentLocationRequestData();
        openRead();

        Cursor cur;
        if (!(db instanceof SQLiteDatabase)) {
            cur = db.query(TABLE_TEMP_LOCATION , null, null, null,
                    null, null, null);
        } else {
            cur = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_TEMP_LOCATION , null, null, null,
                    null, null, null);
        }
        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();

            sendCurrentLocationRequestData.setDevLat(cur.getDouble(cur
                    .getColumnIndex(DEV_LAT)));
            sendCurrentLocationRequestData.setDevLon(cur.getDouble(cur
                    .getColumnIndex(DEV_LON)));
            sendCurrentLocationRequestData.setDevSpeed(cur.getDouble(cur
                    .getColumnIndex(DEV_SPEED)));
            sendCurrentLocationRequestData.setDevCourse(cur.getDouble(cur
                    .getColumnIndex(DEV_COURSE)));
            sendCurrentLocationRequestData.setRouteID(cur.getString(cur
                    .getColumnIndex(ROUTEID)));
            sendCurrentLocationRequestData.setTimestamp(cur.getString(cur
                    .getColumnIndex(TIMESTAMP)));
            sendCurrentLocationRequestData.setTableID(cur.getLong(cur
                    .getColumnIndex(ID)));

            // getColumnIndex returns -1 for a missing column. These two are checked before
            // reading, while the other columns are read without a check.
            int altitudeColumnIndex = cur.getColumnIndex(DEV_GPS_ALTITUDE);
            int accuracyColumnIndex = cur.getColumnIndex(DEV_GPS_ACCURACY);
            if (altitudeColumnIndex != -1) {
                sendCurrentLocationRequestData.setAltitude(cur
                        .getDouble(altitudeColumnIndex));
            }
            if (accuracyColumnIndex != -1) {
                sendCurrentLocationRequestData.setAccuracy(cur
                        .getDouble(accuracyColumnIndex));
            }

            cur.close();
            close();

        } else {

            if (cur != null) {
                cur.close();
            }
            // An empty queue is reported as null rather than as an empty object.
            sendCurrentLocationRequestData = null;
        }
        return sendCurrentLocationRequestData;
    }

    /**
     * Deletes one queued location by its autoincrement id; an id with no matching row deletes
     * nothing.
     */
    public void removeTempLocationByID(long tableID) {
        openRead();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TABLE_TEMP_LOCATION , ID + " = ?",
                    new String[] { tableID + "" });
        } else {
            SQLiteInstrumentation.delete((SQLiteDatabase) db,TABLE_TEMP_LOCATION , ID + " = ?",
                    new String[] { tableID + "" });
        }

        close();
    }

    /**
     * Queues a visited/departed change for a stop. Only addresses with a positive ID are queued;
     * for others the method returns without writing. The current route must be set, since its
     * route ID is read unconditionally.
     */
    public void addAddressToTemp(Address address, int operationType) {

        if (address.getAddressID() > 0) {
            Location lastLocation = getCurrentLocation();

            // Without a known location, a blank Location is stored, so lat, lon and speed are
            // saved as 0.
            if(lastLocation == null){
                lastLocation = new Location("");
            }

            openWrite();

            ContentValues contentValues = new ContentValues();
            contentValues.put(ROUTEID, DataProvider.getInstance()
                    .getCurrentRoute().getRouteId());
            contentValues.put(DESTINATION_ID, address.getAddressID());
            contentValues.put(DEV_LAT, lastLocation.getLatitude());
            contentValues.put(DEV_LON, lastLocation.getLongitude());
            contentValues.put(DEV_SPEED, lastLocation.getSpeed());
            contentValues.put(TEMP_ADDRESS_OPERATION_TYPE, operationType);
            contentValues.put(TIMESTAMP, Formatters.getFormattedCurrentTime());
            contentValues.put(DESTINATION_NAME, address.getName());
            contentValues.put(ROUTENAME, DataProvider.getInstance().getCurrentRouteName());

            // op_state records the state in the Address object at the time of the call: 0 when the
            // flag is already set, 1 when it is not. For example, marking a visited address gives
            // operation=0, op_state=0. An unknown operationType leaves op_state to the column
            // default of 1.
            switch (operationType) {
                case OPERATION_TYPE_MARK_AS_VISITED:
                    contentValues.put(TEMP_ADDRESS_OPERATION_STATE,
                            (address.isVisited() ? 0 : 1));
                    break;

                case OPERATION_TYPE_MARK_AS_DEPARTED:
                    contentValues.put(TEMP_ADDRESS_OPERATION_STATE,
                            (address.isDeparted() ? 0 : 1));
                    break;

                default:
                    break;
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.insert(TABLE_TEMP_ADDRESSES , null,
                        contentValues);
            } else {
                SQLiteInstrumentation.insert((SQLiteDatabase) db,TABLE_TEMP_ADDRESSES , null,
                        contentValues);
            }
            close();
        }

    }

    /**
     * Loads the whole temp-addresses table only to count it; true when at least one change is
     * queued.
     */
    public boolean isTempAddressesNotEmpty() {

        openRead();

        Cursor cur;
        if (!(db instanceof SQLiteDatabase)) {
            cur = db.query(TABLE_TEMP_ADDRESSES  , null, null,
                    null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query((SQLiteDatabase)db,TABLE_TEMP_ADDRESSES  , null, null,
                    null, null, null, null);
        }

        int curSize = cur.getCount();
        cur.close();

        close();

        return (curSize > 0);
    }

    public Map<Long, Boolean> getTempAddressVisitedStates() {
        return getTempAddressStates(OPERATION_TYPE_MARK_AS_VISITED);
    }

    public Map<Long, Boolean> getTempAddressDepartedStates() {
        return getTempAddressStates(OPERATION_TYPE_MARK_AS_DEPARTED);
    }

}
