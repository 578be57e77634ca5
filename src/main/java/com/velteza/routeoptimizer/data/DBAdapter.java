package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.lib.service.requestdata.AddCustomActivityRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditCustomDataRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.MarkDestinationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.SendCurrentLocationRequestData;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.TimeUtil;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local SQLite store for routes and their destinations, directions and paths. The write methods
 * hold this object's lock so that two saves do not mix their rows.
 * <p>
 * Data access for routes, their destinations and path points, and the address book contacts. Each
 * public method opens the database, does its work and closes it again, except the methods that
 * return a live Cursor.
 * <p>
 * Methods call openRead or openWrite before touching db, and most call close afterwards. Address
 * book data lives in table_contacts. Pending uploads live in temp_custom_data, temp_activity,
 * TABLE_TEMP_ADDRESSES and table_notes.
 * <p>
 * Reads and counts rows in the app's local SQLite file. Each query method opens the handle itself
 * before it runs.
 * <p>
 * Holds the local SQLite schema for routes, destinations, notes, contacts and the temp_ tables
 * that onUpgrade below brings forward.
 */
public class DBAdapter {

    /**
     * Name of the SQLite file. DBHelper's constructor passes the literal "velteza.db" rather than
     * this constant, so the two values have to be kept equal by hand.
     */
    public static final String DATABASE_NAME = "velteza.db";
    /**
     * Schema version. DBHelper passes the literal 65, not this constant. When the number passed to
     * SQLiteOpenHelper goes up, onUpgrade runs on existing files, and a column added in a new
     * version reaches those files only through an onUpgrade block of the form oldVersion <= N-1 &&
     * newVersion >= N.
     */
    public static final int DATABASE_VERSION = 65;

    /**
     * Stops of every stored route. Each row points to its route through routeuid, the local
     * routes.id, and to the server-side stop through DESTINATION_ID.
     */
    public static final String TABLE_DESTINATIONS = "destinations";

    /**
     * One row per stored route. Its integer id is the value that destinations, directions and
     * paths hold in routeuid, while the routeid column holds the server route id as text.
     */
    public static final String TABLE_ROUTES = "routes";

    /**
     * Polyline points of a route, one row per LatLng. They are written in bulk by
     * addPointsWithTransactions, read back through getCursorWithPath, and keyed by routeuid.
     */
    public static final String TABLE_PATHS = "paths";

    /**
     * Turn-by-turn steps of a route. saveDirections replaces a route's whole set at once, and
     * getRouteById splits the rows by their type column into a driving list and a walking list.
     */
    public static final String TABLE_DIRECTIONS = "directions";

    /**
     * Recently used destinations, not tied to any route. addToRecents appends to it and
     * deleteLeastRecentDestinations trims it back to the rows with the 20 highest ids.
     */
    public static final String TABLE_RECENT_DESTINATIONS = "recent_destinations";

    /**
     * Queue of device positions waiting to be sent. getFirstOfTempLocation reads one row at a time
     * and removeTempLocationByID removes it by its row id.
     */
    public static final String TABLE_TEMP_LOCATION = "TABLE_TEMP_LOCATION";

    /**
     * Queue of visited and departed marks waiting to be sent. The operation column tells which
     * kind of mark a row is, and op_state carries the state value.
     */
    public static final String TABLE_TEMP_ADDRESSES = "TABLE_TEMP_ADDRESSES";

    /**
     * Queue of custom activities waiting to be sent. saveCustomActivityToTempTable fills it and
     * removeTemporaryCustomActivityById empties it one row at a time.
     */
    public static final String TABLE_TEMP_ACTIVITY = "temp_activity";

    /**
     * Notes of every route. A server_id of -1 marks a note that exists only on the device;
     * getTempNotes, getPendingNotes and the pending counts select notes by that value.
     */
    public static final String TABLE_NOTES = "table_notes";

    /**
     * Address book contacts. addAddressBookContactList and addAddressBookContact add rows;
     * clearData and clearAddressBookContactList empty the table.
     */
    public static final String TABLE_CONTACTS = "table_contacts";

    /**
     * Queue of custom-field edits waiting to be sent. clearData keeps it; only resetAllData
     * empties it as a whole.
     */
    public static final String TABLE_TEMP_CUSTOM_DATA = "temp_custom_data";

    /**
     * Local autoincrement primary key column in every table. This row id is different from the
     * server ids held in DESTINATION_ID, routeid and server_id.
     */
    public static final String ID = "id";

    public static final String ACTIVITY_ID = "activity_id";

    public static final String ACTIVITY_TYPE = "activity_type";

    public static final String ACTIVITY_MESSAGE = "activity_message";

    public static final String ACTIVITY_MEMBER_ID = "member_id";

    public static final String ACTIVITY_MEMBER_FIRST_NAME = "member_first_name";

    public static final String ACTIVITY_MEMBER_LAST_NAME = "member_last_name";

    /**
     * Activity time stored as a number of seconds. getFirstTemporaryActivity multiplies it by 1000
     * before formatting it.
     */
    public static final String ACTIVITY_TIMESTAMP = "activity_time";

    /**
     * Latitude column name shared by three tables. In the two queue tables it holds the device
     * latitude; in table_contacts it holds the contact's latitude.
     */
    public static final String DEV_LAT = "DEV_LAT";

    public static final String DEV_LON = "DEV_LON";

    public static final String DEV_SPEED = "DEV_SPEED";

    public static final String DEV_COURSE = "DEV_COURSE";

    /**
     * The name "timestamp" is reused across tables with different declared types: text in the
     * location, mark and custom-data queues, integer in destinations and table_notes.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String DEV_GPS_ACCURACY = "accuracy";

    public static final String DEV_GPS_ALTITUDE = "altitude";

    /**
     * Server-side id of a stop. getLocalAddressId, updateAddressCustomData and
     * getDestinationNameById match on this column, not on the local id.
     */
    public static final String DESTINATION_ID = "DESTINATION_ID";

    /**
     * Column of TABLE_TEMP_ADDRESSES that holds OPERATION_TYPE_MARK_AS_VISITED or
     * OPERATION_TYPE_MARK_AS_DEPARTED. It defaults to 0 when a row omits it.
     */
    private static final String TEMP_ADDRESS_OPERATION_TYPE = "operation";

    /**
     * Operation value 0. getMarkDestinationRequestDataFromCursor reads only this value as a
     * visited mark, and getNumberOfPendingMarkAsVisitedData counts rows that have it.
     */
    public static final int OPERATION_TYPE_MARK_AS_VISITED = 0;

    /**
     * Operation value 1. Any operation other than 0 is read back as a departed mark.
     */
    public static final int OPERATION_TYPE_MARK_AS_DEPARTED = 1;

    /**
     * Column of TABLE_TEMP_ADDRESSES holding 0 or 1, derived in addAddressToTemp from the address
     * flag at queuing time. It defaults to 1.
     */
    private static final String TEMP_ADDRESS_OPERATION_STATE = "op_state";

    /**
     * Positions of routeuid, latitude and longtitude in a SELECT * over paths, whose columns run
     * id, routeuid, latitude, longtitude.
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
     * The stored column really is spelled uload_extension. addNote, constructNote and getNoteById
     * repeat that spelling as literals, so a rename would have to change the table and every
     * literal together.
     */
    public static final String NOTE_UPLOAD_EXTENSION = "uload_extension";

    public static final String NOTE_UPLOAD_URL = "upload_url";

    public static final String NOTE_UPLOAD_TYPE = "upload_type";

    public static final String NOTE_TIME_FRIENDLY = "time_friendly";

    public static final String NOTE_LATITUDE = "lat";

    public static final String NOTE_LONGITUDE = "lng";

    public static final String NOTE_LOCAL_TIME = "local_time";

    public static final String NOTE_IMAGE_PATH = "image_path";

    public static final String NOTE_TIMESTAMP = "timestamp";

    /**
     * Stored as 1 or 0. Readers treat the note as a signature only when the value equals 1.
     */
    public static final String NOTE_IS_SIGNATURE = "is_signature";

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

    /**
     * Count of routes a contact appears in. It is kept as text and passed through unchanged in
     * both directions.
     */
    public static final String CONTACTS_INCLUDED_IN_ROUTES = "included_in_routes";

    public static final String CONTACTS_LAST_VISITED_TIMESTAMP = "last_visited_timestamp";

    public static final String CONTACTS_LAST_ROUTED_TIMESTAMP = "last_routed_timestamp";

    /**
     * Column routeuid: the local routes.id that a destination, direction or path row belongs to.
     * It defaults to -1 when an insert leaves it out.
     */
    public static final String ROUTE = "routeuid";

    public static final String DISTANCE = "distance";

    public static final String DISTANCEKM = "distance_km";

    public static final String TYPE = "type";

    public static final String MANEUVER = "maneuver";

    /**
     * Column routeid: the server route id as text. It appears in routes and in the queue tables.
     */
    public static final String ROUTEID = "routeid";

    public static final String DESTINATION_NAME = "name";

    public static final String ALIAS = "alias";

    public static final String LATITUDE = "latitude";

    /**
     * Longitude column. Its name is spelled longtitude in every table that has it, and all queries
     * use that spelling.
     */
    public static final String LONGTITUDE = "longtitude";

    public static final String ROUTENAME = "routename";

    /**
     * Defaults to 1, so a route inserted without this column counts as a favourite. updateRoute
     * always writes 1 here.
     */
    public static final String ISFAVORITE = "is_favorite";

    /**
     * saveCurrentRoute clears this flag on every route and then sets it on one. getCurrentRoute
     * loads the first row where it is non-zero.
     */
    public static final String ISCURRENT = "is_current";

    public static final String ISRECENT = "is_recent";

    public static final String ROUTETRAVELTIME = "routetraveltime";

    /**
     * Walking counterpart of distance. Which of the two a write touches depends on the
     * keySettingsTravelMode setting at the time of the call.
     */
    public static final String DISTANCE_WALKING = "distance_walking";

    public static final String ROUTETRAVELTIME_WALKING = "routetraveltime_walking";

    /**
     * 1 marks routes received from the server. getLocalRoutesList and getNumberOfLocalRoutes see
     * only rows with 0, and removeAllRoutesFromServer deletes the non-current rows with 1.
     */
    public static final String ROUTE_GOT_FROM_SERVER = "ROUTE_GOT_FROM_SERVER";

    /**
     * Place of a route in the favourites list. addRouteToFavorite sets it to one more than the
     * highest favourite position, and updateRoutePositions sets it directly.
     */
    public static final String ROUTE_POSITION = "position";

    public static final String ROUTE_TIMESTAMP = "route_timestamp";

    public static final String ROUTE_DATE = "route_date";

    /**
     * The stop attributes from sequence through priority are stored as text, exactly as the
     * Address getters return them, and are read back with getString.
     */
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

    /**
     * Curbside point of a stop. These columns have no default, so a stop saved without one holds
     * NULL here.
     */
    public static final String CURBSIDE_LATITUDE = "curbside_lat";

    public static final String CURBSIDE_LONGITUDE = "curbside_lon";

    public static final String DESTINATIONS_CONTACT_ID = "contact_id";

    public static final String DESTINATIONS_DYNAMIC_ESTIMATED_ARRIVAL_TIME = "dynamic_eta";

    /**
     * Declared real but read back with getFloat in getRouteById. It defaults to NULL both in new
     * files and in the version 54 upgrade step.
     */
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

    /**
     * Projected arrival and departure times (pat, pdt) and the two time windows below all default
     * to 0 in destinations.
     */
    public static final String DESTINATIONS_PROJECTED_ARRIVAL_TIME = "pat";

    public static final String DESTINATIONS_PROJECTED_DEPARTURE_TIME = "pdt";

    public static final String DESTINATIONS_TIME_WINDOW_START1 = "tws1";

    public static final String DESTINATIONS_TIME_WINDOW_END1 = "twe1";

    public static final String DESTINATIONS_TIME_WINDOW_START2 = "tws2";

    public static final String DESTINATIONS_TIME_WINDOW_END2 = "twe2";

    /**
     * The name "start_time" is shared by routes and destinations through ROUTE_START_TIME and
     * DESTINATIONS_START_TIME, so one literal serves both tables.
     */
    public static final String ROUTE_START_TIME = "start_time";

    public static final String ROUTE_END_TIME = "end_time";

    public static final String ROUTE_PROBLEM_ID = "optimizationProblemID";

    public static final String ROUTE_IS_LINKED = "is_linked";

    public static final String DESTINATIONS_START_TIME = "start_time";

    public static final String DESTINATIONS_END_TIME = "end_time";

    public static final String DESTINATIONS_IS_VISITED = "is_visited";

    public static final String DESTINATIONS_IS_DEPARTED = "is_departed";

    public static final String DESTINATIONS_IS_SHOWN = "is_shown";

    /**
     * 1 when the route holds an optimized result. invalidateRoute resets it to 0, and
     * getRoutesLocalIds selects rows with is_linked = 0 and is_optimized = 1.
     */
    public static final String IS_OPTIMIZED = "is_optimized";

    public static final String IS_ROUND_TRIP = "is_round_trip";

    public static final String LOCK_LAST = "lock_last";

    public static final String TRAVEL_MODE = "travel_mode";

    public static final String OPTIMIZE = "optimize";

    public static final String AVOID = "avoid";

    public static final String DISTANCE_UNIT = "distance_unit";

    public static final String DISABLE_OPTIMIZATION = "disable_optimization";

    /**
     * Direction columns added at version 24. is_title is stored as 1 or 0 and compared with 1 on
     * reading.
     */
    public static final String DIRECTIONS_IS_TITLE = "is_title";

    public static final String DIRECTIONS_TRAVEL_NAME = "travel_name";

    public static final String DIRECTIONS_TRAVEL_TIME = "travel_time";

    public static final String DIRECTIONS_TRAVEL_DISTANCE = "travel_distance";

    /**
     * Geofence settings of a route. The size defaults to 0 and the type to NULL.
     */
    public static final String ROUTE_GEOFENCE_POLYGON_TYPE = "geofence_polygon_type";

    public static final String ROUTE_GEOFENCE_POLYGON_SIZE = "geofence_polygon_size";

    /**
     * deleteLeastRecentDestinations keeps 20 rows through a literal LIMIT 20 in its query, not
     * through this constant.
     */
    public static final int MAX_NUMBER_OF_RECENT_ADDRESSES = 20;

    /**
     * Builds "CREATE TABLE TABLE_TEMP_LOCATION (...)". timestamp is text not null, so an insert
     * without it fails; accuracy and altitude are the two columns the version 65 upgrade step
     * adds.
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

    /**
     * timestamp is declared text not null, yet saveTemporaryCustomData stores seconds in it. Text
     * affinity keeps the number as its decimal text, and getLong reads it back as a number.
     */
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
     * operation defaults to 0 and op_state to 1, so a row inserted without either one reads back
     * as a visited mark with state 1.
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
     * Activity queue. id is the only column with a constraint; member and destination columns stay
     * NULL unless an insert sets them.
     */
    private static final String CREATE_TABLE_TEMP_ACTIVITY = "CREATE TABLE "
            + TABLE_TEMP_ACTIVITY + " (" + ID
            + " integer primary key autoincrement, " + ROUTEID + " text, "
            + ACTIVITY_TIMESTAMP + " long" + ", " + DESTINATION_ID + " long"
            + ", " + ACTIVITY_ID + " text, " + ACTIVITY_TYPE + " text, "
            + ACTIVITY_MESSAGE + " text, " + ACTIVITY_MEMBER_ID + " long, "
            + ACTIVITY_MEMBER_FIRST_NAME + " text, " + ACTIVITY_MEMBER_LAST_NAME
            + " text )";

    /**
     * server_id has no default. addNote always writes Note.getId() into it, and -1 there marks a
     * note that has not been uploaded yet.
     */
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
     * Uses IF NOT EXISTS, so running it against a file that already has table_contacts leaves that
     * table and its rows untouched.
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
     * Column order is id, routeuid, name, distance, distance_km, type, maneuver, is_title,
     * travel_name, travel_time, travel_distance. getRouteById reads directions by positions 2 to
     * 10 in this order.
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
     * Largest table. Time windows, projected times, dynamic_eta, contact_id and DESTINATION_ID
     * default to 0, while text fields and curbside coordinates stay NULL when not set.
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
     * Four columns: id, routeuid, latitude, longtitude. That layout is why
     * addPointsWithTransactions inserts with four placeholders and leaves the first one unbound.
     */
    private static final String CREATE_TABLE_PATHS = "CREATE TABLE "
            + TABLE_PATHS + " (" + ID
            + " integer primary key autoincrement, " + ROUTE
            + " integer default -1," + "" + LATITUDE + " real not null,"
            + LONGTITUDE + " real not null )";

    /**
     * distance and distance_walking default to -1 and is_favorite to 1, so a row inserted without
     * them reads back as a favourite with distance -1.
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
     * Recent destinations keep their own copies of name, coordinates, server id and contact id,
     * with no link to any routes row.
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

    /**
     * Log tag, declared as an instance field. The inner DBHelper reads it from the outer adapter
     * in its upgrade error handlers.
     */
    public final String TAG = DBAdapter.class.getSimpleName();

    /**
     * Handle shared by all methods. Each openWrite or openRead reassigns it to the helper's
     * writable database, and since close does nothing it is never released by this class.
     */
    private SQLiteDatabase db;

    /**
     * Created once in the constructor with the context from the first getInstance call.
     */
    private DBHelper dbHelper;

    /**
     * The single adapter per process, created lazily under the class lock in getInstance.
     */
    private static DBAdapter instance;

    private DBAdapter(Context ctx) {
        dbHelper = new DBHelper(ctx);
    }

    /**
     * Synchronized on the class so that two first calls cannot build two helpers. The context of
     * any later call is ignored, because the adapter and its helper already exist.
     */
    public static synchronized DBAdapter getInstance(Context ctx) {
        if (instance == null) {
            instance = new DBAdapter(ctx);
        }

        return instance;
    }

    /**
     * Runs one ALTER TABLE and treats any SQLException as a column that already exists. The error
     * is logged at debug level and swallowed, so the upgrade goes on with the next statement.
     */
    private void executeAlterTableWithExceptionHandling(SQLiteDatabase db,
            String alterTableStatement) {

        try {
            // For any non-null handle this instanceof test holds, so the statement goes through
            // SQLiteInstrumentation.execSQL. The same two-branch pattern appears around most calls
            // below.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(alterTableStatement);
            } else {
                SQLiteInstrumentation.execSQL(db, alterTableStatement);
            }
        } catch (SQLException sqlException) {

            if (sqlException != null)
                Log.d(TAG,
                        "ADD COLUMN " + alterTableStatement
                                + " already exists");
        }

    }

    /**
     * getWritableDatabase creates the file or runs onCreate/onUpgrade on first use. The first call
     * after the version is raised therefore runs the whole upgrade on the calling thread.
     */
    private void openWrite() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Also returns the writable handle. The method lock covers only the assignment of db, not the
     * queries run on it afterwards.
     */
    private synchronized void openRead() {
        openWrite();
    }

    /**
     * Empty body. The handle stays open after each method, and the Cursors returned by
     * getCursorWithPath and getAddressBookContactListCursor stay readable because nothing closes
     * the database underneath them.
     */
    private void close() {
    }

    /**
     * Queues one device position. The route id comes from DataProvider's current route at insert
     * time, and that route must exist because its getRouteId is called without a null check.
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
        // The timestamp is copied as given. Because the column is text not null, a null timestamp
        // makes the insert fail and the position is not queued.
        contentValues.put(TIMESTAMP, sendCurrentLocationRequestData.getTimestamp());

        contentValues.put(DEV_GPS_ACCURACY,
                sendCurrentLocationRequestData.getAccuracy());
        contentValues.put(DEV_GPS_ALTITUDE,
                sendCurrentLocationRequestData.getAltitude());

        // Any non-null handle takes the instrumented branch, so the insert goes through
        // SQLiteInstrumentation.insert.
        if (!(db instanceof SQLiteDatabase)) {
            db.insert(TABLE_TEMP_LOCATION, null,
                    contentValues);
        } else {
            SQLiteInstrumentation.insert(db,TABLE_TEMP_LOCATION, null,
                    contentValues);
        }

        close();
    }

    /**
     * Reads the first row the query returns, which has no ORDER BY, and turns it into a request
     * whose tableID is the row id. The caller can then delete exactly that row with
     * removeTempLocationByID. Returns null when the queue is empty.
     */
    public SendCurrentLocationRequestData getFirstOfTempLocation() {
        SendCurrentLocationRequestData sendCurrentLocationRequestData = new SendCurrentLocationRequestData();
        openRead();

        Cursor cur;
        if (!(db instanceof SQLiteDatabase)) {
            cur = db.query(TABLE_TEMP_LOCATION , null, null, null,
                    null, null, null);
        } else {
            cur = SQLiteInstrumentation.query(db,TABLE_TEMP_LOCATION , null, null, null,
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

            // getColumnIndex returns -1 for a column the cursor lacks. In that case altitude and
            // accuracy keep whatever values the new request object started with.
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
            // Empty queue: the prepared request is dropped and null is returned instead.
            sendCurrentLocationRequestData = null;
        }
        return sendCurrentLocationRequestData;
    }

    /**
     * Deletes by row id with a bound argument. An id that is no longer present deletes nothing and
     * raises no error.
     */
    public void removeTempLocationByID(long tableID) {
        openRead();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TABLE_TEMP_LOCATION , ID + " = ?",
                    new String[] { tableID + "" });
        } else {
            SQLiteInstrumentation.delete(db,TABLE_TEMP_LOCATION , ID + " = ?",
                    new String[] { tableID + "" });
        }

        close();
    }

    /**
     * Queues a visited or departed mark together with the last known position. An address whose
     * server id is 0 or negative is skipped entirely, and nothing is queued for it.
     */
    public void addAddressToTemp(Address address, int operationType) {

        if (address.getAddressID() > 0) {
            // The position is fetched before openWrite. If no position is known, a blank Location
            // is used instead, and its latitude, longitude and speed are all 0.
            Location lastLocation = getCurrentLocation();

            if(lastLocation == null){
                lastLocation = new Location("");
            }

            openWrite();

            ContentValues contentValues = new ContentValues();
            // As in addLocationToTemp, the current route must be non-null here because its
            // getRouteId is called directly.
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

            // op_state stores the inverse of the address flag. For a visited mark on an address
            // whose isVisited() is true the row gets 0, otherwise 1; departed marks work the same
            // way with isDeparted(). Any other operation type leaves op_state at its default of 1.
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
                SQLiteInstrumentation.insert(db,TABLE_TEMP_ADDRESSES , null,
                        contentValues);
            }
            close();
        }

    }

    /**
     * Loads every queued row only to count them. Returns true when at least one mark of either
     * kind is waiting.
     */
    public boolean isTempAddressesNotEmpty() {

        openRead();

        Cursor cur;
        if (!(db instanceof SQLiteDatabase)) {
            cur = db.query(TABLE_TEMP_ADDRESSES  , null, null,
                    null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query(db,TABLE_TEMP_ADDRESSES  , null, null,
                    null, null, null, null);
        }

        int curSize = cur.getCount();
        cur.close();

        close();

        return (curSize > 0);
    }

    /**
     * Server destination id mapped to the queued state of its visited marks.
     */
    public Map<Long, Boolean> getTempAddressVisitedStates() {
        return getTempAddressStates(OPERATION_TYPE_MARK_AS_VISITED);
    }

    /**
     * Server destination id mapped to the queued state of its departed marks.
     */
    public Map<Long, Boolean> getTempAddressDepartedStates() {
        return getTempAddressStates(OPERATION_TYPE_MARK_AS_DEPARTED);
    }

    /**
     * Builds a map from server destination id to op_state > 0 for one operation value. Rows are
     * read in ascending id, so the newest row for a destination overwrites older ones. Example:
     * rows id 3 (op_state 1) and id 5 (op_state 0) for destination 7 end as 7 -> false.
     */
    private Map<Long, Boolean> getTempAddressStates(int operationState) {
        openRead();

        SQLiteDatabase database = this.db;
        String where = "operation" + "=" + operationState;
        Cursor cur;
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, where, null, null, null, "id" + " ASC");
        } else {
            cur = SQLiteInstrumentation.query(database, "TABLE_TEMP_ADDRESSES", null, where, null,
                    null, null, "id" + " ASC");
        }

        Map<Long, Boolean> addressStateMap = new HashMap<>();
        if (cur != null) {
            while (cur.moveToNext()) {
                // operation state 0/1 maps to false/true
                long destinationID = cur.getLong(cur.getColumnIndex("DESTINATION_ID"));
                int operationState2 = cur.getInt(cur.getColumnIndex("op_state"));
                addressStateMap.put(destinationID, operationState2 > 0);
            }
        }
        if (cur != null) {
            cur.close();
        }
        return addressStateMap;
    }

    //Marking addresses Start
    public MarkDestinationRequestData getFirstOfTempAddress() {

        openRead();
        SQLiteDatabase database = this.db;
        Cursor cur;
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, null, null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query(database, "TABLE_TEMP_ADDRESSES", null, null, null,
                    null, null, null);
        }
        MarkDestinationRequestData markDestinationRequestData = null;

        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();

            markDestinationRequestData = getMarkDestinationRequestDataFromCursor(cur);
            cur.close();
            close();
        } else if (cur != null) {
            cur.close();
        }

        return markDestinationRequestData;
    }

    @NonNull
    private MarkDestinationRequestData getMarkDestinationRequestDataFromCursor(Cursor cur) {
        MarkDestinationRequestData markDestinationRequestData = new MarkDestinationRequestData();

        markDestinationRequestData.setAddressID(cur.getLong(cur.getColumnIndex("DESTINATION_ID")));
        markDestinationRequestData.setRouteID(cur.getString(cur.getColumnIndex("routeid")));
        markDestinationRequestData.setDevLat(cur.getDouble(cur.getColumnIndex("DEV_LAT")));
        markDestinationRequestData.setDevLon(cur.getDouble(cur.getColumnIndex("DEV_LON")));
        markDestinationRequestData.setDevSpeed(cur.getDouble(cur.getColumnIndex("DEV_SPEED")));
        markDestinationRequestData.setTableID(cur.getLong(cur.getColumnIndex("id")));
        markDestinationRequestData.setDevTime(cur.getString(cur.getColumnIndex("timestamp")));
        markDestinationRequestData.setRouteName(cur.getString(cur.getColumnIndex("routename")));
        markDestinationRequestData.setDestinationName(cur.getString(cur.getColumnIndex("name")));

        int operationInt = cur.getInt(cur.getColumnIndex("operation"));

        // operation 0 means a visited mark, anything else a departed mark
        boolean state = (operationInt == 0);
        // Example: a row with operation 1 and op_state 0 gives visitedOperation false, then
        // setDeparted(0), and setVisited is left untouched.
        markDestinationRequestData.setVisitedOperation(state);

        int addressStatusComplete = cur.getInt(cur.getColumnIndex("op_state"));
        if (state) {
            markDestinationRequestData.setVisited(addressStatusComplete);
        } else {
            markDestinationRequestData.setDeparted(addressStatusComplete);
        }
        return markDestinationRequestData;
    }


    /**
     * Returns marks of both kinds in whatever order the query yields. Each
     * MarkDestinationRequestData is added to a List of PendingDataItem, so that class implements
     * PendingDataItem.
     */
    public List<PendingDataItem> getPendingMarkAddressList() {
        List<PendingDataItem> markDestinationRequestDataList = new ArrayList<>();
        openRead();
        SQLiteDatabase database = this.db;
        Cursor cur;
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, null, null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query(database, "TABLE_TEMP_ADDRESSES", null, null, null,
                    null, null, null);
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                MarkDestinationRequestData markDestinationRequestData = getMarkDestinationRequestDataFromCursor(cur);

                markDestinationRequestDataList.add(markDestinationRequestData);
            }
        }

        if (cur != null) {
            cur.close();
        }

        close();

        return markDestinationRequestDataList;
    }

    /**
     * Returns the location manager's current position, or null if it has none. The log lines only
     * trace the values. createInstance runs with the application context before every getInstance.
     */
    private synchronized Location getCurrentLocation() {
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        Location location = VLLocationManager.getInstance().getCurLocation();

        if (location == null) {
            return null;
        }

        MyLog.info(TAG, "Srvice lat = " + location.getLatitude());
        MyLog.info(TAG, "Srvice long = " + location.getLongitude());
        MyLog.info(TAG, "Srvice velocity = " + location.getSpeed());
        return location;
    }

    /**
     * Removes one queued mark by its row id, the tableID carried by the request built from that
     * row.
     */
    public void removeTempAddressByID(long idOfTempAddress) {

        openRead();

        final String KEY_ID = "id = ?";

        SQLiteDatabase database = this.db;
        String table = "TABLE_TEMP_ADDRESSES";
        String whereClause = KEY_ID;
        String[] whereArgs = new String[]{"" + idOfTempAddress};

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, whereClause, whereArgs);
        } else {
            SQLiteInstrumentation.delete(database, table, whereClause, whereArgs);
        }

        close();
    }

    //Marking addresses End


    // Start of notes related code
    public void addNote(Note note) {

        openWrite();

        ContentValues cv = new ContentValues();

        // Note.getId() goes to server_id. A -1 here keeps the note in the pending set read by
        // getTempNotes, getPendingNotes and the pending counts.
        cv.put("server_id", note.getId());
        cv.put("route_id", note.getRouteId());
        cv.put("address_id", note.getAddressId());
        cv.put("title", note.getTitle());
        cv.put("content", note.getTextContent());
        cv.put("activity_type", note.getActivityType());
        cv.put("timestamp", note.getTimeAdded());
        cv.put("time_friendly", note.getTimeAddedFriendly());
        cv.put("upload_id", note.getUploadId());
        cv.put("uload_extension", note.getUploadExtension());
        cv.put("upload_type", note.getUploadType());
        cv.put("upload_url", note.getUploadUrl());
        cv.put("lat", note.getDeviceLatitude());
        cv.put("lng", note.getDeviceLongitude());
        cv.put("local_time", note.getDeviceLocalTime());
        cv.put("image_path", note.getFileUrl());
        // Stored as 1 or 0 so that readers can compare the value with 1.
        cv.put("is_signature", note.isSignatureNote() ? 1 : 0);
        cv.put("routename", note.getRouteName());
        cv.put("name", note.getDestinationName());

        SQLiteDatabase database = db;
        String table = "table_notes";
        ContentValues values = cv;

        if (!(database instanceof SQLiteDatabase)) {
            database.insert(table, null, values);
        } else {
            SQLiteInstrumentation.insert(database, table, null, values);
        }

        close();
    }

    /**
     * Deletes by the local row id, which constructNote exposes as dataBaseId, not by the server
     * id.
     */
    public void deleteNote(long noteId) {

        openWrite();

        SQLiteDatabase database = db;
        String table = "table_notes";
        String where = "id" + "=" + noteId;
        String[] whereArgs = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, where, whereArgs);
        } else {
            SQLiteInstrumentation.delete(database, table, where, whereArgs);
        }

        close();
    }

    /**
     * A null or empty list returns at once, before any delete, so the stored synced notes remain
     * when the server sends none.
     */
    public void addNoteList(ArrayList<Note> noteList, boolean shouldDeleteOldNotes) {

        if (noteList == null || noteList.size() <= 0) {
            return;
        }

        // Removes every note already synced with the server; local-only notes are kept
        if (shouldDeleteOldNotes) {
            openWrite();

            SQLiteDatabase database = db;
            String table = "table_notes";
            final String KEY_SERVER_ID = "server_id";
            String where = KEY_SERVER_ID + "!=" + -1;
            String[] whereArgs = null;

            if (!(database instanceof SQLiteDatabase)) {
                database.delete(table, where, whereArgs);
            } else {
                SQLiteInstrumentation.delete(database, table, where, whereArgs);
            }

            close();
        }

        // Each addNote call reopens the handle and inserts on its own, with no shared transaction.
        // A failure part way through leaves the notes before it stored.
        for (int i = 0; i < noteList.size(); i++) {
            addNote(noteList.get(i));
        }
    }

    // number of all notes
    private int getNumberOfNotes(String routeId, long addressId) {
        int result = 0;
        openRead();

        final String selectAll = "SELECT COUNT(*) FROM " + "table_notes"
                + " WHERE " +
                "(" + "route_id" + " LIKE ? AND "
                + addressId + "=" + "address_id" + ")";

        Cursor cur = null;

        SQLiteDatabase database = db;
        String selectQuery = selectAll;
        String[] selectionArgs = new String[]{String.valueOf(routeId)};

        if (!(database instanceof SQLiteDatabase)) {
            cur = database.rawQuery(
                    selectQuery,
                    selectionArgs);
        } else {
            cur = SQLiteInstrumentation.rawQuery(database, selectQuery, selectionArgs);
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                // COUNT(*) always returns one row, so the result is read from column 0 of that
                // row.
                result = cur.getInt(0);
            }
        }

        if (cur != null) {
            cur.close();
        }

        close();

        return result;
    }

    /**
     * Same filter as getNumberOfNotes, ordered by local_time descending. local_time is a text
     * column, so rows are ordered by comparing the stored strings. An empty result gives an empty
     * list, because moveToFirst on an empty cursor leaves it past the last row.
     */
    public ArrayList<Note> getNotesListAddressId(String routeId, long addressId) {

        final ArrayList<Note> notesList = new ArrayList<>();
        openRead();

        String sortOrder = "local_time" + " DESC";

        SQLiteDatabase database = this.db;
        String table = "table_notes";
        String selection = "(" + "route_id" + " LIKE ? AND " + addressId + "="
                + "address_id" + ")";
        String[] columns = null;
        String[] selectionArgs = new String[]{String.valueOf(routeId)};
        String groupBy = null;
        String having = null;

        Cursor cur = null;

        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query(table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        } else {
            cur = SQLiteInstrumentation.query(database, table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            Note note = constructNote(cur);

            notesList.add(note);

            cur.moveToNext();
        }

        cur.close();

        close();

        return notesList;
    }

    /**
     * Notes of one address on one route, newest first.
     */
    public ArrayList<Note> getAllNotes(long addressId, String routeId) {
        // Passes the arguments on in swapped order, since getNotesListAddressId takes (routeId,
        // addressId).
        return getNotesListAddressId(routeId, addressId);
    }

    /**
     * Notes whose server_id is -1, the ones not yet uploaded. The query has no ORDER BY, and an
     * empty result gives an empty list.
     */
    public ArrayList<Note> getTempNotes() {

        final ArrayList<Note> notesList = new ArrayList<>();
        openRead();

        final String KEY_SERVER_ID = "server_id";
        SQLiteDatabase database = db;
        String table = "table_notes";
        String selection = KEY_SERVER_ID + "=" + -1;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = null;

        Cursor cur = null;

        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query(table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        } else {
            cur = SQLiteInstrumentation.query(database, table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

        cur.moveToFirst();
        while (!cur.isAfterLast()) {

            Note note = constructNote(cur);
            notesList.add(note);

            cur.moveToNext();
        }

        cur.close();

        close();

        return notesList;
    }

    /**
     * Collects image_path for every pending note. A note without an image contributes a null
     * entry, so the list holds one entry per pending note.
     */
    public List<String> getImageFilePathListOfTempNotes() {
        final List<String> notesImageList = new ArrayList<>();
        openRead();

        if (db != null) {
            final String KEY_SERVER_ID = "server_id";

            SQLiteDatabase database = db;
            String table = "table_notes";
            String selection = KEY_SERVER_ID + "=" + -1;
            final String[] selectionArgs = null;
            final String[] columns = {"image_path"};
            String groupBy = null;
            String having = null;
            String sortOrder = null;

            Cursor cur = null;

            if (!(database instanceof SQLiteDatabase)) {
                cur = database.query(table, columns, selection, selectionArgs,
                        groupBy, having, sortOrder);
            } else {
                cur = SQLiteInstrumentation.query(database, table, columns, selection, selectionArgs,
                        groupBy, having, sortOrder);
            }

            if (cur != null) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String imageFilePath = cur.getString(cur.getColumnIndex("image_path"));
                    notesImageList.add(imageFilePath);
                    cur.moveToNext();
                }
            }

            if (cur != null) {
                cur.close();
            }
        }

        return notesImageList;
    }


    /**
     * Same rows as getTempNotes, typed as PendingDataItem for getPendingDataList. Adding a Note to
     * this list means Note implements PendingDataItem.
     */
    public List<PendingDataItem> getPendingNotes() {
        final List<PendingDataItem> notes = new ArrayList<>();
        openRead();

        final String KEY_SERVER_ID = "server_id";
        SQLiteDatabase database = db;
        String table = "table_notes";
        String selection = KEY_SERVER_ID + "=" + -1;
        final String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        final String sortOrder = null;

        Cursor cur = null;

        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query(table, null, selection, selectionArgs,
                    groupBy, having, sortOrder);
        } else {
            cur = SQLiteInstrumentation.query(database, table, null, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

        if (cur != null) {
            while (cur.moveToNext()) {
                notes.add(constructNote(cur));
            }
        }

        if (cur != null) {
            cur.close();
        }

        return notes;
    }

    /**
     * Maps the current cursor row to a Note without moving the cursor. The columns from id through
     * upload_url use getColumnIndexOrThrow and throw IllegalArgumentException if absent; lat, lng,
     * local_time, image_path, is_signature, name and routename use getColumnIndex.
     */
    private Note constructNote(Cursor cur) {
        Note note = new Note();
        note.setDataBaseId(cur.getLong(cur.getColumnIndexOrThrow("id")));
        note.setActivityType(cur.getString(cur.getColumnIndexOrThrow("activity_type")));
        note.setAddressId(cur.getLong(cur.getColumnIndexOrThrow("address_id")));
        note.setTitle(cur.getString(cur.getColumnIndexOrThrow("title")));
        note.setContent(cur.getString(cur.getColumnIndexOrThrow("content")));
        // server_id becomes the note's id, while the local row id went to dataBaseId above.
        // deleteNote, getNoteById and changeNoteServerId all take the local id.
        note.setId(cur.getLong(cur.getColumnIndexOrThrow("server_id")));
        note.setRouteId(cur.getString(cur.getColumnIndexOrThrow("route_id")));
        note.setTimeAdded(cur.getLong(cur.getColumnIndexOrThrow("timestamp")));
        note.setTimeAddedFriendly(cur.getString(cur.getColumnIndexOrThrow("time_friendly")));
        note.setUploadExtension(cur.getString(cur.getColumnIndexOrThrow("uload_extension")));
        note.setUploadId(cur.getString(cur.getColumnIndexOrThrow("upload_id")));
        note.setUploadType(cur.getString(cur.getColumnIndexOrThrow("upload_type")));
        note.setUploadUrl(cur.getString(cur.getColumnIndexOrThrow("upload_url")));
        note.setDeviceLatitude(cur.getString(cur.getColumnIndex("lat")));
        note.setDeviceLongitude(cur.getString(cur.getColumnIndex("lng")));
        note.setDeviceLocalTime(cur.getString(cur.getColumnIndex("local_time")));
        note.setFileUrl(cur.getString(cur.getColumnIndex("image_path")));
        // Only a stored 1 makes the note a signature; 0 or any other value gives false.
        note.setSignatureNote(cur.getInt(cur.getColumnIndex("is_signature")) == 1);
        note.setDestinationName(cur.getString(cur.getColumnIndex("name")));
        note.setRouteName(cur.getString(cur.getColumnIndex("routename")));
        return note;
    }

    /**
     * Returns null when no row has this id.
     */
    public Note getNoteById(long mNoteId) {
        Note note = null;
        openRead();

        SQLiteDatabase database = db;
        String table = "table_notes";
        String selection = "(" + "id" + " = " + mNoteId + " )";
        final String[] selectionArgs = null;
        final String[] columns = null;
        String groupBy = null;
        String having = null;
        final String sortOrder = null;

        Cursor cur = null;

        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query(table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        } else {
            cur = SQLiteInstrumentation.query(database, table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

        if (cur != null && cur.moveToFirst()) {
            note = new Note();
            note.setDataBaseId(cur.getLong(cur.getColumnIndexOrThrow("id")));
            note.setActivityType(cur.getString(cur.getColumnIndexOrThrow("activity_type")));
            note.setAddressId(cur.getLong(cur.getColumnIndexOrThrow("address_id")));
            note.setTitle(cur.getString(cur.getColumnIndexOrThrow("title")));
            note.setContent(cur.getString(cur.getColumnIndexOrThrow("content")));
            note.setId(cur.getLong(cur.getColumnIndexOrThrow("server_id")));
            note.setRouteId(cur.getString(cur.getColumnIndexOrThrow("route_id")));
            note.setTimeAdded(cur.getLong(cur.getColumnIndexOrThrow("timestamp")));
            note.setTimeAddedFriendly(cur.getString(cur.getColumnIndexOrThrow("time_friendly")));
            note.setUploadExtension(cur.getString(cur.getColumnIndexOrThrow("uload_extension")));
            note.setUploadId(cur.getString(cur.getColumnIndexOrThrow("upload_id")));
            note.setUploadType(cur.getString(cur.getColumnIndexOrThrow("upload_type")));
            note.setUploadUrl(cur.getString(cur.getColumnIndexOrThrow("upload_url")));
            note.setDeviceLatitude(cur.getString(cur.getColumnIndex("lat")));
            note.setDeviceLongitude(cur.getString(cur.getColumnIndex("lng")));
            note.setDeviceLocalTime(cur.getString(cur.getColumnIndex("local_time")));
            note.setFileUrl(cur.getString(cur.getColumnIndex("image_path")));
            note.setSignatureNote(cur.getInt(cur.getColumnIndex("is_signature")) == 1);
            note.setRouteName(cur.getString(cur.getColumnIndex("routename")));
            note.setDestinationName(cur.getString(cur.getColumnIndex("name")));
            cur.close();
            close();
        } else if (cur != null) {
            cur.close();
        }

        return note;
    }

    /**
     * Sets the server id of a stored note, found by its local id. Once the value is no longer -1,
     * the note drops out of getTempNotes, getPendingNotes and both pending counts.
     */
    public void changeNoteServerId(long noteDataBaseId, long newServerId) {
        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("server_id", newServerId);

        SQLiteDatabase database = db;
        String table = "table_notes";
        String where = "id" + "=" + noteDataBaseId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    //End of notes related code

    public void deleteRecentDestinationWithId(long idToRemove) {
        openWrite();

        SQLiteDatabase database = db;
        String table = "recent_destinations";
        String where = "id" + "=" + idToRemove;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, where, whereArgs);
        } else {
            SQLiteInstrumentation.delete(database, table, where, whereArgs);
        }

        close();
    }

    /**
     * Although it takes a single id, this deletes every path point whose routeuid equals it, which
     * is the whole polyline of that route. It then logs how many rows went.
     */
    public void deletePathWithId(long idToRemove) {
        openWrite();

        SQLiteDatabase database = db;
        String table = "paths";
        String where = "routeuid" + "=" + idToRemove;
        String whereArgs[] = null;

        int count;
        if (!(database instanceof SQLiteDatabase)) {
            count = database.delete(table, where, whereArgs);
        } else {
            count = SQLiteInstrumentation.delete(database, table, where, whereArgs);
        }

        Log.v(TAG, " deleted : " + count + " id :" + idToRemove);

        close();
    }

    /**
     * Renames the route whose local row id is routeId. The server routeid is not touched.
     */
    public void updateRouteName(long routeId, String newRouteName) {
        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("routename", newRouteName);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * Reads keySettingsTravelMode (default 0) from the settingsUserPreferences store on each call.
     * The pair of columns written therefore follows the setting at call time, not the route's own
     * travel_mode column.
     */
    public void updateRouteTimeAndDistance(long routeId, double distance, long time) {

        openWrite();

        ContentValues cv = new ContentValues();

        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        int travelMode = settings.getInt("keySettingsTravelMode", 0);

        // Travel mode 0 stores the driving values, any other mode the walking ones
        if (travelMode == 0) {
            cv.put("routetraveltime", time);
            cv.put("distance", distance);
        } else {
            cv.put("routetraveltime_walking", time);
            cv.put("distance_walking", distance);
        }

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * Writes the route's start time and start date to the row found by route.getTableId(). That id
     * must already be set, so the route must have been stored before.
     */
    public void updateRouteStartDateTime(Route route) {

        openWrite();

        ContentValues cv = new ContentValues();
        cv.put("start_time", route.getTimeStart());
        cv.put("route_date", route.getDateStart());

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + route.getTableId();
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * Sets end_time of one route, found by its local id, to the given number of seconds.
     */
    public void updateRouteEndTime(long routeId, long endTimeInSeconds) {

        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("end_time", endTimeInSeconds);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * ContentValues accepts the boxed Long as it is, so a null argument writes NULL into
     * route_timestamp.
     */
    public void updateRouteTimestamp(long routeId, Long timestampInSeconds) {

        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("route_timestamp", timestampInSeconds);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * Always writes the driving distance column, whatever the travel mode setting says.
     * updateRouteTimeAndDistance is the method that picks the column by mode.
     */
    public void updateRouteDistance(long routeId, double distance) {

        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("distance", distance);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update(database, table, cv, where, whereArgs);
        }

        close();
    }

    /**
     * Replaces the stored directions of one route in a single transaction: rows with that routeuid
     * are deleted, then the list is inserted in order. A null list leaves the table untouched,
     * while an empty list removes the old rows and stores none. The lock keeps two saves from
     * interleaving their rows.
     */
    public void saveDirections(long routeId, ArrayList<Direction> directions){
        synchronized (this){
            if (directions != null){
                openWrite();
                db.beginTransaction();
                db.delete("directions", "routeuid = " + routeId, null);
                for (int i =0 ; i<directions.size();i++){
                    Direction dir = directions.get(i);
                    final ContentValues values = new ContentValues();
                    values.put("routeuid", routeId);
                    values.put("name", dir.getName());
                    // getDistance(false) goes to distance and getDistance(true) to distance_km.
                    // getRouteById passes columns 3 and 4 back to the Direction constructor in the
                    // same order.
                    values.put("distance", dir.getDistance(false));
                    values.put("distance_km", dir.getDistance(true));
                    // The travel mode goes into type. getRouteById later puts type 1 into the
                    // walking list and every other value into the driving list.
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
     * Rewrites the routes row with the given local id and inserts the route's addresses as new
     * destinations. Old destinations are not deleted here, which is why addOrUpdateRoute calls
     * clearRouteInfo first. Returns routeID unchanged.
     */
    public long updateRoute(Route route, long routeID){
        synchronized (this) {
            // Loaded before the transaction begins so that its problem id can be kept.
            // getRouteById runs on the same shared handle.
            final Route oldRoute = getRouteById(routeID);
            int travelMode = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences")
                    .getInt("keySettingsTravelMode", 0);

            openWrite();

            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("routeid", route.getRouteId());

            values.put("routename", route.getRouteName() + "");

            // Only one of distance and distance_walking is overwritten, chosen by the travel mode
            // setting; the other column keeps its stored value.
            if (travelMode == 0)
                values.put("distance", route.getDistance());
            else
                values.put("distance_walking", route.getDistance());

            values.put("is_favorite", 1);

            values.put("is_current", route.isCurrent() ? 1 : 0);
            values.put("start_time", route.getTimeStart());
            values.put("end_time", route.getTimeEnd());
            values.put("ROUTE_GOT_FROM_SERVER", route.isGotFromServer() ? 1 : 0);

            values.put("is_optimized", route.isOptimized() ? 1 : 0);

            // Keeps the stored problem id when the incoming route has none. An incoming "P2"
            // replaces a stored "P1", but an incoming null leaves "P1" in place. With no stored
            // route, the incoming value is written, even if null.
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
            // The Boolean is bound as 1 or 0, which getRouteById compares with 1 when it reads the
            // route back.
            values.put("disable_optimization", route.isOptimizationDisabled());

            values.put("geofence_polygon_size", route.getGeofencePolygonSize());
            values.put("geofence_polygon_type", route.getGeofencePolygonType());

            final String where = "id = " + routeID;
            db.update("routes", values, where, null);

            // One insert per address, with routeuid set to the local route id. is_shown and
            // is_recent are not written, so new rows take their default 0.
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

            // Marks the route update and every destination insert as one unit; endTransaction
            // below commits them together.
            db.setTransactionSuccessful();

            db.endTransaction();

            close();

            return routeID;
        }
    }

    /**
     * Inserts a new routes row and its destinations in one transaction and returns the new row id.
     * If the route insert fails it returns -1, and the destinations are still inserted with
     * routeuid -1.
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

            // Evaluates as (isCurrent || no current route) ? 1 : 0. So the first route stored
            // while DataProvider has no current route is marked current even when isCurrent is
            // false.
            values.put("is_current", isCurrent ||
                    DataProvider.getInstance().getCurrentRoute() == null ? 1 : 0);
            values.put("start_time", route.getTimeStart());
            values.put("end_time", route.getTimeEnd());
            values.put("ROUTE_GOT_FROM_SERVER", route.isGotFromServer() ? 1 : 0);

            values.put("is_optimized", route.isOptimized() ? 1 : 0);

            values.put("is_linked", route.isLinked() ? 1 : 0);
            // The problem id is written exactly as given, with no fallback to an older value as in
            // updateRoute.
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

            // The row id returned by this insert becomes the routeuid of every destination
            // inserted below.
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
     * Maps a server route id to the local row id, or -1 when no row matches. LIKE with a bound
     * value matches case-insensitively for ASCII, a null id is bound as the text "null", and with
     * several matches the first row returned wins.
     */
    public long getTableRouteIdIfExist(String routeID) {
        long id = -1;
        openWrite();
        Cursor cursor = db.query("routes", null, "routeid LIKE ?", new String[]{String.valueOf(routeID)}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return id;
        }
        cursor.moveToFirst();
        id = cursor.getLong(cursor.getColumnIndex("id"));
        cursor.close();
        return id;
    }

    /**
     * Returns the server ids of routes that are optimized but not linked. The array is sized from
     * the cursor count and filled by cursor position; an empty result gives a zero-length array.
     */
    public String[] getRoutesLocalIds() {
        openWrite();
        Cursor c = db.query("routes", null, "is_linked = 0 AND is_optimized = 1", null, null, null, null);
        String[] list;
        if (c != null && c.getCount() != 0) {
            list = new String[c.getCount()];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list[c.getPosition()] = c.getString(c.getColumnIndex("routeid"));
                c.moveToNext();
            }
        } else list = new String[0];
        if (c != null) c.close();
        return list;
    }

    /**
     * Runs the same query as getRoutesLocalIds but reads routename instead of routeid.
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
        if (c != null) c.close();
        return list;
    }

    /**
     * Picks update or insert depending on whether the server route id is already stored. For an
     * existing row, the child rows are cleared first and then updateRoute rewrites the route and
     * re-inserts its destinations; otherwise addToRoutes creates it as a favourite. Either way the
     * local row id is returned.
     */
    public long addOrUpdateRoute(Route route) {
        long tableRouteID = getTableRouteIdIfExist(route.getRouteId());
        System.out.println("Route ID: " + tableRouteID);
        if (tableRouteID >= 0) {
            Log.d(TAG, "Updating route...");
            clearRouteInfo(tableRouteID);
            updateRoute(route, tableRouteID);
        } else {
            Log.d(TAG, "Creating new route...");
            tableRouteID = addToRoutes(route, true, route.isCurrent());
        }
        return tableRouteID;
    }

    /**
     * Empties nine tables in one transaction: routes, destinations, directions, notes, contacts,
     * the position and mark queues, paths and activities. recent_destinations and temp_custom_data
     * keep their rows.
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
     * Empties every table, recent destinations and queued custom data included.
     */
    public void resetAllData() {
        // Depends on clearData having set db, because the two deletes below use that handle
        // without calling openWrite themselves. They run after clearData's transaction has ended.
        clearData();
        db.delete("recent_destinations", null, null);
        db.delete("temp_custom_data", null, null);
    }

    /**
     * Deletes every server route that is not current, together with its destinations, path and
     * directions. Each row gets its own transaction around deleteRoute and clearRouteInfo, and the
     * transactions those calls open nest inside it on the same handle. The cursor stays open while
     * rows are removed from the table it reads.
     */
    public void removeAllRoutesFromServer() {
        openWrite();

        Cursor cur = db.query("routes",
                null,
                "ROUTE_GOT_FROM_SERVER=1 AND is_current=0",
                null, null, null, null);
        while (cur.moveToNext()) {
            db.beginTransaction();
            long id = cur.getLong(cur.getColumnIndex("id"));
            deleteRoute(id);
            clearRouteInfo(id);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        cur.close();
        close();
    }

    /**
     * Removes a route's child rows by local id, in this order: destinations, path points, then
     * directions. The routes row itself stays.
     */
    public void clearRouteInfo(long tableRouteID){
        Log.d(TAG, "Clearing route info");
        deleteAddressesByRoute(tableRouteID);
        deletePathWithId(tableRouteID);
        deleteDirections(tableRouteID);
    }

    /**
     * Counts the route's directions first and deletes only when there are some; the count is also
     * printed. The query and the delete share one transaction.
     */
    private void deleteDirections(long tableRouteID){
        openWrite();
        db.beginTransaction();
        Cursor oldDirections = db.query("directions", null, "routeuid = " + tableRouteID, null, null, null, null);
        System.out.println("Old Directions amount: " + oldDirections.getCount());

        if (oldDirections.getCount() > 0)
            db.delete("directions", "routeuid = " + tableRouteID, null);

        db.setTransactionSuccessful();
        db.endTransaction();
        oldDirections.close();
    }

    /**
     * Deletes only the routes row with this local id. Its destinations, path and directions remain
     * until clearRouteInfo removes them.
     */
    public void deleteRoute(long id) {
        openWrite();

        db.beginTransaction();

        int amountDeleted = db.delete("routes", "id = " + id, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

	/**
	 * Makes the given route the only current one. Every row's flag is cleared first. A route whose
	 * table id is -1 is then inserted as a non-favourite current route, while a stored route only
	 * has its flag set. The elapsed time is logged.
	 */
	public void saveCurrentRoute(Route route) {
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "Saving current route ...");
		long oldTableID = route.getTableId();
		/** Set all routes status as is_current = 0 */
		disableCurrentRouteForAllRoutes();

		/** If route not exists in routes table - add it as is_current = 1 */
		if (oldTableID == -1) {
			addToRoutes(route, false, true);
		} else {
			enableCurrentRoute(oldTableID);
		}
		Log.d(TAG, "Current route saved in " + (System.currentTimeMillis() - startTime) + " miliseconds");
	}
	
	/** Set all routes flag is_current as false */
	public void disableCurrentRouteForAllRoutes() {
		openWrite();

		ContentValues editedValues = new ContentValues();
		editedValues.put("is_current", 0);
        
        // Here the test is written the other way round from elsewhere, but both forms send a
        // non-null handle through SQLiteInstrumentation.
        if(db instanceof SQLiteDatabase) {
			SQLiteInstrumentation.update(db, "routes", editedValues, null, null);
		} else {
			db.update("routes", editedValues, null, null);
		}

		close();
	}

	/** @param routeID
	 * 		Enable is_current flag to true for route with given id
	 *  */
	public void enableCurrentRoute(long routeID) {
		openWrite();
		String query = "(id = " + routeID + ")";
		ContentValues editedValues = new ContentValues();
		editedValues.put("is_current", 1);
		
		if(db instanceof SQLiteDatabase) { 
			SQLiteInstrumentation.update(
					db, "routes", editedValues, query, null
					);
		} else { 
		    db.update("routes", editedValues, query, null); 
		}

		close();
	}

	/** @param destination
	 * 		Method to store destination to recent destinations */
	public void addToRecents(Address destination) {
		openWrite();
		db.beginTransaction();
		ContentValues editedValues = new ContentValues();
		editedValues.put("name", "" + destination.getName());
		editedValues.put("alias", destination.getAlias());
		editedValues.put("latitude", destination.getLatitude());
		editedValues.put("longtitude", destination.getLongtitude());
		editedValues.put("DESTINATION_ID", destination.getAddressID());
		editedValues.put("curbside_lat", destination.getCurbsideLatitude());
		editedValues.put("curbside_lon", destination.getCurbsideLongitude());
		editedValues.put("contact_id", destination.getContactId());

        if(db instanceof SQLiteDatabase) { 
			SQLiteInstrumentation.insert(
					db, "recent_destinations", null, editedValues
					);
		} else { 
		    db.insert("recent_destinations", null, editedValues);
		} 

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/** Delete all recent destinations except the 20 most recent ones. */
	public void deleteLeastRecentDestinations() {
		openWrite();

		// Ids autoincrement, so the 20 highest ids are the 20 newest rows. Example: with ids 1 to
		// 25 stored, 6 to 25 stay and 1 to 5 go; with 20 rows or fewer nothing is deleted.
		String mostRecentAddresses = "SELECT id FROM recent_destinations ORDER BY id DESC LIMIT 20";
		String sqlUpdate = "id NOT IN (" + mostRecentAddresses + ")";
		
		if(db instanceof SQLiteDatabase) { 
			SQLiteInstrumentation.delete(
					db, "recent_destinations", sqlUpdate, null
					);
		} else { 
		    db.delete("recent_destinations", sqlUpdate, null); 
		} 

		close();
	}

	/** @return
	 * 		List<Address> recent destinations */
	public ArrayList<Address> getRecentDestinations() {
		openRead();
		Cursor cur = 
				(db instanceof SQLiteDatabase) ?
						SQLiteInstrumentation.query(
								db, "recent_destinations", null, null, null, null, null, " ID DESC"
								)
						: db.query("recent_destinations", null, null, null, null, null, " ID DESC");
		ArrayList<Address> list = new ArrayList<>();

		if (cur != null) {
			while (cur.moveToNext()) {
				String name = cur.getString(cur.getColumnIndex("name"));
				double lat = cur.getDouble(cur.getColumnIndex("latitude"));
				double lng = cur.getDouble(cur.getColumnIndex("longtitude"));
				double curb_lat = cur.getDouble(cur.getColumnIndex("curbside_lat"));
				double curb_lng = cur.getDouble(cur.getColumnIndex("curbside_lon"));
				String alias = cur.getString(cur.getColumnIndex("alias"));
				int id = cur.getInt(cur.getColumnIndex("id"));
				long addressID = cur.getLong(cur.getColumnIndex("DESTINATION_ID"));
				long contactId = cur.getLong(cur.getColumnIndex("contact_id"));

				Address data = new Address(name, lat, lng);
				data.setAlias(alias);
				data.setCurbsideLatitude(curb_lat);
				data.setCurbsideLongitude(curb_lng);
				data.setId(id);
				data.setAddressID(addressID);
				data.setContactId(contactId);
				list.add(data);
			}
		}

		if (cur != null) {
			cur.close();
		}

		close();
		return list;
	}

	/** @return
	 * 		ArrayList <Route> from local database */
	public ArrayList<Route> getLocalRoutesList() {
		// Lists routes created on the device (ROUTE_GOT_FROM_SERVER=0), current route first, then
		// newest route_timestamp first. Every entry is marked favourite whatever is_favorite
		// holds, and its distance comes from distance or distance_walking according to the travel
		// mode setting. Destinations are not loaded; getRouteById does that.
		Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
		int travelMode = settings.getInt("keySettingsTravelMode", 0); // driving;
		openRead();
		
		String rawquery = "SELECT * FROM routes WHERE ROUTE_GOT_FROM_SERVER=0 ORDER BY  is_current DESC, route_timestamp DESC";
		
		Cursor cur = 
		    (db instanceof SQLiteDatabase) ? 
			SQLiteInstrumentation.rawQuery(db, rawquery, null) 
			: db.rawQuery(rawquery, null);
		        cur.moveToFirst();

		ArrayList<Route> list = new ArrayList<>();

		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Route data = new Route();
			data.setRouteId(cur.getString(cur.getColumnIndex("routeid")));
			data.setRouteName(cur.getString(cur.getColumnIndex("routename")));
			data.setTableId(cur.getInt(cur.getColumnIndex("id")));
			data.setFavorite(true);

			double distance;

			if (travelMode == 0) {
				distance = cur.getDouble(cur.getColumnIndex("distance"));
			} else {
				distance = cur.getDouble(cur.getColumnIndex("distance_walking"));
			}

			data.setDistance(distance);
			data.setPosition(cur.getLong(cur.getColumnIndex("position")));
			data.setTimeStart(cur.getLong(cur.getColumnIndex("start_time")));
			data.setTimeEnd(cur.getLong(cur.getColumnIndex("end_time")));
			data.setOptimization(cur.getInt(cur.getColumnIndex("is_optimized")) == 1 ? true : false);
			data.setIsLinked(cur.getInt(cur.getColumnIndex("is_linked")) == 1 ? true : false);
			data.setDateStart(cur.getLong(cur.getColumnIndex("route_date")));
			data.setTimestamp(cur.getLong(cur.getColumnIndex("route_timestamp")));
			// Any non-zero value counts as current here, while getRouteById treats only 1 as
			// current.
			data.setCurrent(cur.getInt(cur.getColumnIndex("is_current")) == 0 ? false : true);

			list.add(data);
			cur.moveToNext();
		}

		cur.close();
		close();
		return list;
	}

	/** @return
	 * 		Integer representing number of local routes */
	public int getNumberOfLocalRoutes() {
		int result = 0;
		openRead();
		String rawquery = "SELECT COUNT(*) FROM routes WHERE ROUTE_GOT_FROM_SERVER=0";
		Cursor cursor = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.rawQuery(db, rawquery, null) 
					: db.rawQuery(rawquery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		close();
		return result;
	}

	/** @param position
	 * 		Method to update route position in favorite routes list. */
	public void updateRoutePositions(int position, long routeID) {
		openWrite();
		
		ContentValues cv = new ContentValues();
		cv.put("position", position);
		
		String where = "id='" + routeID + "'";
		
		if(db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update(db, "routes", cv, where, null);
        } else {
            db.update("routes", cv, where, null);
        }
		close();
	}

	/** @param tableID
	 * 		Boolean method that checks is route marked as current. */
	public boolean isRouteCurrent(long tableID) {
		openRead();
		String selectQuery = "select * from routes where id = " + tableID + " AND is_current = 1";
		Cursor cur = (db instanceof SQLiteDatabase) ? 
				SQLiteInstrumentation.rawQuery(db, selectQuery, null)
				: db.rawQuery(selectQuery, null);
		boolean isCurrent = cur.getCount() > 0;
		cur.close();
		if (isCurrent) {
			return true;
		} else {
			return false;
		}

	}

	/** @return
	 * 		Route which is marked as current */
	public Route getCurrentRoute() {
		Log.d(TAG, "Loading current route ...");
		long startTime = System.currentTimeMillis();
		Route route = null;
		Cursor mCur = null;
		openRead();
		mCur = (db instanceof SQLiteDatabase) ? 
				SQLiteInstrumentation.query(db, "routes", null, "is_current!= 0", null, null, null, null) 
				: db.query("routes", null, "is_current!= 0", null, null, null, null);
		if ((mCur != null) && (mCur.moveToFirst())) {
			long routeID = mCur.getLong(mCur.getColumnIndex("id"));
			route = getRouteById(routeID);
		}

		if (mCur != null) {
			mCur.close();
		}
		close();

		Log.d(TAG,
				"Current route loaded in " + (System.currentTimeMillis() - startTime) + " miliseconds");
		return route;
	}

	/** @param routeID
	 * 		Adds the route with given table id to favorites or removes it from them */
	public void addRouteToFavorite(long routeID, boolean isFavorite) {
		openWrite();
		ContentValues cr = new ContentValues();
		cr.put("is_favorite", isFavorite ? 1 : 0);

		if (isFavorite) {
			// getMaxRoutePositions calls openRead, which reassigns db to the same handle this
			// method already holds.
			int maxPosition = getMaxRoutePositions() +1;
			cr.put("position", maxPosition);
		}

		String where = "id=" + routeID;
		
		if(db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update(db, "routes", cr, where, null);
        } else {
            db.update("routes", cr, where, null);
        }
		
		close();
	}

	/** @return
	 * 		Max position number of routes */
	private int getMaxRoutePositions() {
		int positionResult = 0;
		openRead();
		String rawquery = "SELECT MAX(position) FROM routes WHERE is_favorite='1'";
		
		Cursor cursor = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.rawQuery(db, rawquery, null)
						: db.rawQuery(rawquery, null);
						cursor.moveToFirst();
		MyLog.info(TAG, DatabaseUtils.dumpCurrentRowToString(cursor));
		positionResult = cursor.getInt(0);
		cursor.close();
		
		close();
		
		return positionResult;
	}

	/** @param routeID
	 * 		Get route from local database by giving routeID */
	public Route getRouteByRouteID(String routeID) {

		Route data = null;
		openRead();
		Cursor cur;
		String where = "routeid = ?";
		String[] whereArgs = { String.valueOf(routeID) };
		
		cur = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.query(db, "routes", null, where, whereArgs, null, null, null) 
						: db.query("routes", null, where, whereArgs, null, null, null);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
			} else {
				long routeDataBaseID = cur.getLong(cur.getColumnIndex("id"));
				data = getRouteById(routeDataBaseID);
				cur.close();
			}
		}
		return data;
	}

	/** Check if route is already added to local database
	 * @param routeID */
	public boolean isRouteAlreadyAdded(String routeID) {
		openRead();
		
		Cursor cur;
		String where = "routeid= ?";
		String[] whereArgs = { String.valueOf(routeID) };
		
		cur = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.query(db, "routes", null, where, whereArgs, null, null, null)
						: db.query("routes", null, where, whereArgs, null, null, null);
		boolean added = cur.getCount() > 0;
		cur.close();
		if (added)
			return true;
		else
			return false;
	}

	/** @return
	 * 		Route by local database ID */
	public Route getRouteById(long id) {
		openRead();
		
		Cursor cur;
		String where = "id=" + id;
		
		cur = 
				(db instanceof SQLiteDatabase) ? 
					SQLiteInstrumentation.query(db, "routes", null, where, null, null, null, null)
						: db.query("routes", null, where, null, null, null, null);
		
		Route data = null;
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
			} else {
				// routeID is the same local id, read as int for the routeuid lookups below.
				// routeRouteID is the server id, used to count notes.
				int routeID = cur.getInt(cur.getColumnIndex("id"));
				String routeRouteID = cur.getString(cur.getColumnIndex("routeid"));

				/** GET DESTINATIONS FROM DATABASE **/
				ArrayList<Address> addreses = new ArrayList<>();
				Cursor cur_addreses = 
						(db instanceof SQLiteDatabase) ? 
								SQLiteInstrumentation.query(
										db, "destinations", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null
										)
								: 
								db.query("destinations", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null)
						; 
						cur_addreses.moveToFirst();

						while (!cur_addreses.isAfterLast()) {
							// Name, alias, latitude and longtitude are read by positions 2 to 5,
							// which depends on the destinations column order onCreate sets. Every
							// other column is read by name.
							Address address = new 
									Address(cur_addreses.getString(2),
										Double.valueOf(cur_addreses.getDouble(4)),
										Double.valueOf(cur_addreses.getDouble(5))
									);
									
							// Sets the alias only when one is stored; otherwise the Address keeps
							// whatever alias its constructor gave it.
							if (cur_addreses.getString(3) != null) {
								address.setAlias(cur_addreses.getString(3));

							}
							// Position 0 is the local row id, the id that setAddressVisited,
							// setAddressDeparted and setAddressShown match on.
							address.setId(cur_addreses.getInt(0));
							address.setVisited(cur_addreses.getInt(cur_addreses
									.getColumnIndex("is_visited")) > 0 ? true
									: false);
							address.setDeparted(cur_addreses.getInt(cur_addreses
									.getColumnIndex("is_departed")) > 0 ? true
									: false);
							address.setShown(cur_addreses.getInt(cur_addreses
									.getColumnIndex("is_shown")) > 0 ? true
									: false);
							address.setTimestamp(cur_addreses.getLong(cur_addreses
									.getColumnIndex("timestamp")));
							address.setTimeStart(cur_addreses.getLong(cur_addreses.getColumnIndex("start_time")));
							address.setTimeEnd(cur_addreses.getLong(cur_addreses.getColumnIndex("end_time")));
							address.setAddressID(cur_addreses.getLong(cur_addreses
									.getColumnIndex("DESTINATION_ID")));
							address.setSequence(cur_addreses.getString(cur_addreses
									.getColumnIndex("sequence")));
							address.setWeight(cur_addreses.getString(cur_addreses
									.getColumnIndex("weight")));
							address.setCost(cur_addreses.getString(cur_addreses
									.getColumnIndex("cost")));
							address.setRevenue(cur_addreses.getString(cur_addreses
									.getColumnIndex("revenue")));
							address.setCube(cur_addreses.getString(cur_addreses
									.getColumnIndex("cube")));
							address.setPieces(cur_addreses.getString(cur_addreses
									.getColumnIndex("pieces")));
							address.setTime(cur_addreses.getString(cur_addreses
									.getColumnIndex("time")));
							address.setPriority(cur_addreses.getString(cur_addreses
									.getColumnIndex("priority")));
							address.setCustomFields(cur_addreses.getString(cur_addreses
									.getColumnIndex("custom_fields")));
							address.setCustomFieldsConfig(cur_addreses.getString(cur_addreses
									.getColumnIndex("custom_fields_config")));
							address.setCurbsideLatitude(cur_addreses.getDouble(cur_addreses
									.getColumnIndex("curbside_lat")));
							address.setCurbsideLongitude(cur_addreses.getDouble(cur_addreses
									.getColumnIndex("curbside_lon")));
							address.setContactId(cur_addreses.getLong(cur_addreses
									.getColumnIndex("contact_id")));
							address.setDynamicEstimatedArrivalTimestamp(cur_addreses.getLong(cur_addreses
									.getColumnIndex("dynamic_eta")));
							address.setDistanceToNextDestination(cur_addreses.getFloat(cur_addreses
									.getColumnIndex("dist_to_next")));

							/** ORDER FIELDS **/
							address.setStopType(cur_addreses.getString(cur_addreses
									.getColumnIndex("stop_type")));
							address.setOrderNumber(cur_addreses.getString(cur_addreses
									.getColumnIndex("order_no")));
							address.setInvoiceNumber(cur_addreses.getString(cur_addreses
									.getColumnIndex("invoice_no")));
							address.setReferenceNumber(cur_addreses.getString(cur_addreses
									.getColumnIndex("reference_no")));

							/** CONTACT INFO FIELDS **/
							address.setFirstName(cur_addreses.getString(cur_addreses
									.getColumnIndex("first_name")));
							address.setLastName(cur_addreses.getString(cur_addreses
									.getColumnIndex("last_name")));
							address.setEmail(cur_addreses.getString(cur_addreses
									.getColumnIndex("email")));
							address.setPhone(cur_addreses.getString(cur_addreses
									.getColumnIndex("phone")));
							address.setCustomerPo(cur_addreses.getString(cur_addreses
									.getColumnIndex("customer_po")));
							address.setGroup(cur_addreses.getString(cur_addreses
									.getColumnIndex("customer_group")));

							/** ADVANCED FIELDS **/
							address.setProjectedArrivalTime(cur_addreses.getLong(cur_addreses
									.getColumnIndex("pat")));
							address.setProjectedDepartureTime(cur_addreses.getLong(cur_addreses
									.getColumnIndex("pdt")));
							address.setTimeWindowStart1(cur_addreses.getLong(cur_addreses
									.getColumnIndex("tws1")));
							address.setTimeWindowEnd1(cur_addreses.getLong(cur_addreses
									.getColumnIndex("twe1")));
							address.setTimeWindowStart2(cur_addreses.getLong(cur_addreses
									.getColumnIndex("tws2")));
							address.setTimeWindowEnd2(cur_addreses.getLong(cur_addreses
									.getColumnIndex("twe2")));

							// Notes are matched by the server route id and the server address id.
							// The stop counts as synchronized when no visited mark, custom data or
							// unsent note is queued for it.
							int numberOfNotes = getNumberOfNotes(routeRouteID, address.getAddressID());
							address.setNumberOfNotes(numberOfNotes);
							address.setSynchronized(!hasAddressPendingData(String.valueOf(address.getAddressID())));
							addreses.add(address);
							cur_addreses.moveToNext();
						}

						/** GET DIRECTIONS FROM DATABASE */
						Path path = new Path();
						ArrayList<Direction> directions = new ArrayList<>();
						Cursor cur_directions = 
								(db instanceof SQLiteDatabase) ? 
								SQLiteInstrumentation.query(db, "directions", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null)
								:
								db.query("directions", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null); 

								cur_directions.moveToFirst();
								while (!cur_directions.isAfterLast()) {
									// Each direction is rebuilt by position: 2 name, 3 distance, 4
									// distance_km, 5 type, 6 maneuver, then 7 is_title compared
									// with 1, 8 travel_name, 9 travel_time and 10 travel_distance.
									Direction direction = new Direction(
											cur_directions.getString(2),
											cur_directions.getFloat(3),
											cur_directions.getFloat(4),
											cur_directions.getInt(5),
											cur_directions.getString(6)
											);
									direction.setIsTitle(cur_directions.getInt(7) == 1);
									direction.setTravelName(cur_directions.getString(8));
									direction.setTravelTime(cur_directions.getLong(9));
									direction.setTravelDistance(cur_directions.getFloat(10));

									directions.add(direction);
									cur_directions.moveToNext();
								}

								/** Divide route onto driving and walking directions (travel mode 1 is walking) */
								ArrayList<Direction> directionsDriving = new ArrayList<>();
								ArrayList<Direction> directionsWalking = new ArrayList<>();

								// Every type other than 1, including 0, goes to the driving list.
								for (Direction item : directions) {
									if (item.getTravelMode() == 1) {
										directionsWalking.add(item);
									} else {
										directionsDriving.add(item);
									}
								}


								// The route is built with distance 0.0. The stored driving and
								// walking distances and travel times are set on the lines just
								// after.
								data = 
										new Route
												(cur.getString(cur.getColumnIndex("routeid")),
														addreses,
														path,
														directionsDriving,
														directionsWalking,
														0.0
														);

								data.setDistanceDriving(cur.getDouble(cur.getColumnIndex("distance")));
								data.setDistanceWalking(cur.getDouble(cur.getColumnIndex("distance_walking")));
								data.setTotalTravelTimeDriving(cur.getLong(cur.getColumnIndex("routetraveltime")));
								data.setTotalTravelTimeWalking(cur.getLong(cur.getColumnIndex("routetraveltime_walking")));
								data.setCurrent(cur.getInt(cur.getColumnIndex("is_current")) == 1 ? true : false);
								data.setRouteName(cur.getString(cur.getColumnIndex("routename")));
								data.setTableId(id);
								data.setRouteId(routeRouteID);
								// The optimization flag set here is replaced further down by the
								// is_optimized column, which gives the final value.
								if (routeRouteID != null) {
									data.setOptimization(true);
								}

								data.setFavorite(cur.getInt(cur.getColumnIndex("is_favorite")) > 0 ? true : false);
								data.setTimeStart(cur.getLong(cur.getColumnIndex("start_time")));
								data.setTimeEnd(cur.getLong(cur.getColumnIndex("end_time")));
								data.setGotFromServer(cur.getInt(cur.getColumnIndex("ROUTE_GOT_FROM_SERVER")) == 1);
								data.setOptimization(cur.getInt(cur.getColumnIndex("is_optimized")) == 1);
								data.setProblemID(cur.getString(cur.getColumnIndex("optimizationProblemID")));
								data.setIsLinked(cur.getInt(cur.getColumnIndex("is_linked")) == 1);
								data.setDateStart(cur.getLong(cur.getColumnIndex("route_date")));
								data.setTimestamp(cur.getLong(cur.getColumnIndex("route_timestamp")));
								data.setRoundTrip(cur.getInt(cur.getColumnIndex("is_round_trip")) == 1);
								data.setLockLast(cur.getInt(cur.getColumnIndex("lock_last")) == 1);
								data.setTravelMode(cur.getString(cur.getColumnIndex("travel_mode")));
								
								String optimizationStringKey = cur.getString(cur.getColumnIndex("optimize"));
								String avoid = cur.getString(cur.getColumnIndex("avoid"));
								
								data.setOptimize(optimizationStringKey);
								data.setAvoid(avoid);
								data.setDistanceUnit(cur.getString(cur.getColumnIndex("distance_unit")));
								data.setOptimizationAsDisabled(cur.getInt(cur.getColumnIndex("disable_optimization")) == 1);
								data.setGeofencePolygonSize(cur.getDouble(cur.getColumnIndex("geofence_polygon_size")));
								data.setGeofencePolygonType(cur.getString(cur.getColumnIndex("geofence_polygon_type")));
								
								// All three cursors are closed only on the path where the route
								// row was found; the not-found path closed cur earlier.
								cur_directions.close();
								cur_addreses.close();
								cur.close();
								close();
							}
						}

						return data;
					}

	/**
	 * Bulk-inserts a route's polyline points in one transaction with one compiled statement.
	 * Parameter 1, the id, is never bound and stays NULL, so SQLite assigns the next row id;
	 * parameters 2 to 4 are rebound for each point. Any exception is printed and swallowed.
	 * setTransactionSuccessful is then never reached, so endTransaction in finally rolls back
	 * every point of this call.
	 */
	public void addPointsWithTransactions(final long routeUid,final Context context,final ArrayList<LatLng> adressList)
	{
		MyLog.info(TAG, "Adding points to current route (bulk insert)");	
		try {
			openWrite();
		    String sql = "INSERT INTO paths VALUES (?,?,?,?);";
		    SQLiteStatement statement = db.compileStatement(sql);
		    
		    db.beginTransaction();
		    for (int i = 0; i < adressList.size(); i++) {
		       LatLng curAdress = adressList.get(i);
		       statement.bindLong(2, routeUid);
		       statement.bindDouble(3,curAdress.latitude);
		       statement.bindDouble(4,curAdress.longitude);
		       statement.execute();
		    }
		    statement.close();
		    db.setTransactionSuccessful(); //set the transaction as successful.
		}
		catch(Exception ex){
			ex.printStackTrace();
		}finally {
			db.endTransaction();
			close();
		}
		
		MyLog.info(TAG, "Points to current route (bulk insert)");
	}
	
	/**
	 * Returns a live cursor over all columns of the route's path rows, with no ORDER BY. The
	 * caller owns the cursor and must close it; the handle it relies on stays open because close
	 * does nothing.
	 */
	public Cursor getCursorWithPath(long routeUid)
	{
		String query = " SELECT * FROM paths WHERE routeuid="+routeUid + ";";
		openRead();
		return db.rawQuery(query, null);
	}
	
	/**
	 * COUNT(*) yields exactly one row, so the loop body runs once. 0 is returned when the cursor
	 * is null.
	 */
	public int getNumberOfPathPoints(long routeUid)
	{

		int ret = 0;
		openRead();
		String selectQuery = "SELECT COUNT(*) FROM paths WHERE routeuid="+routeUid+";";
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// the count query yields a single row
		if (cursor != null ) {
				if (cursor.moveToFirst()) {

					do{

						ret = cursor.getInt(0);

					}while (cursor.moveToNext());
				}
			 
		}
		if(cursor!=null)
		{
			cursor.close();
		}		
		close();
		
		return ret;
				
	}	
	
	/**
	 * Deletes every destination whose routeuid is this local route id. removeAllDestinations does
	 * the same.
	 */
	public void deleteAddressesByRoute(long routeUid)
	{
		openWrite();
		String selectQuery = "routeuid="+routeUid;		
		db.delete("destinations", selectQuery, null);
		close();
	}	
	
	/**
	 * Writes the server route id onto the local row with id routeUid. getTableRouteIdIfExist and
	 * getRouteByRouteID can find the row by that server id afterwards.
	 */
	public void updateRouteID(String routeID,long routeUid)
	{
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("routeid", routeID);		      
	    db.update("routes", values,"id="+routeUid, null);
	    
	    close();
	}
	
	/**
	 * Stores the optimization problem id on one local route row; a null argument writes NULL.
	 */
	public void updateProblemID(String problemID,long routeUid)
	{
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("optimizationProblemID", problemID);		      
	    db.update("routes", values,"id="+routeUid, null);
	    
	    close();
	}

    /**
     * Stores the linked flag as 1 or 0. getRoutesLocalIds and getRoutesLocalNames include only
     * rows where it is 0.
     */
    public void updateRouteLinking(boolean isLinked,long routeUid)
    {
        openWrite();
        ContentValues values = new ContentValues();
        values.put("is_linked", (isLinked) ? 1 : 0);
        db.update("routes", values,"id="+routeUid, null);

        close();
    }
	
	/**
	 * Resets a route to an unoptimized state. Distances and travel times go to 0 and is_optimized
	 * to 0, directions and path points are removed, and the destinations are replaced by the
	 * route's current address list. The delete must run before addAddressesToRoute, which only
	 * inserts.
	 */
	public void invalidateRoute(Route route)
	{
		Log.d(TAG, "Invalidating route");
		openWrite();
		
	    ContentValues values = new ContentValues();
	    values.put("routeid", route.getRouteId());
	    values.put("distance_walking", 0);
	    values.put("distance", 0);
	    values.put("routetraveltime_walking", 0);
	    values.put("routetraveltime", 0);
	    values.put("is_optimized", 0);
	    
	    db.update("routes", values,"id="+route.getTableId(), null);
		
	    deleteDirections(route.getTableId());
		deletePathWithId(route.getTableId());
	    deleteAddressesByRoute(route.getTableId());
	    addAddressesToRoute(route.getTableId(), route.getAddresses());
	}

	
	/**
	 * Inserts each non-null address as a destination of the route in one transaction; null entries
	 * are skipped. Existing destinations stay in place. timestamp is not written, so the new rows
	 * take the column default 0.
	 */
	public void addAddressesToRoute(long routeUid,
			List<Address> addressList) {
		
		openWrite();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		for (int s = 0; s < addressList.size(); s++) {
			Address destination = addressList.get(s);

			if (destination != null) {

				values = new ContentValues();
				values.put("routeuid", routeUid);
				values.put("name", "" + destination.getName());
				values.put("alias", destination.getAlias());
				values.put("latitude", destination.getLatitude());				
				values.put("longtitude", destination.getLongtitude());
				values.put("start_time", destination.getTimeStart());
				values.put("end_time", destination.getTimeEnd());
				values.put("DESTINATION_ID", destination.getAddressID());
				values.put("is_visited", (destination.isVisited()) ? 1 : 0);
				values.put("is_departed", (destination.isDeparted()) ? 1 : 0);
				values.put("sequence", destination.getSequence());
				values.put("weight", destination.getWeight());
				values.put("cost", destination.getCost());
				values.put("revenue", destination.getRevenue());
				values.put("cube", destination.getCube());
				values.put("pieces", destination.getPieces());
				values.put("time", destination.getTime());
				values.put("priority", destination.getPriority());
				values.put("custom_fields", destination.getCustomFields());
				values.put("custom_fields_config", destination.getCustomFieldsConfig());
				values.put("curbside_lat", destination.getCurbsideLatitude());
				values.put("curbside_lon", destination.getCurbsideLongitude());
				values.put("contact_id", destination.getContactId());
				values.put("dynamic_eta", destination.getDynamicEstimatedArrivalTimestamp());
				values.put("dist_to_next", destination.getDistanceToNextDestination());
				values.put("stop_type", destination.getStopType());
                values.put("order_no", destination.getOrderNumber());
                values.put("invoice_no", destination.getInvoiceNumber());
                values.put("reference_no", destination.getReferenceNumber());
                values.put("first_name", destination.getFirstName());
                values.put("last_name", destination.getLastName());
                values.put("email", destination.getEmail());
                values.put("phone", destination.getPhone());
                values.put("customer_po", destination.getCustomerPo());
                values.put("customer_group", destination.getGroup());
                values.put("pat", destination.getProjectedArrivalTime());
                values.put("pdt", destination.getProjectedDepartureTime());
                values.put("tws1", destination.getTimeWindowStart1());
                values.put("twe1", destination.getTimeWindowEnd1());
                values.put("tws2", destination.getTimeWindowStart2());
                values.put("twe2", destination.getTimeWindowEnd2());

				db.insert("destinations", null, values);

			}
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}
	
	/**
	 * Clears is_favorite on every route. Positions are left as they were.
	 */
	public void removeFromFavoriteAllRoutes()
	{
		openWrite();
		
		ContentValues values = new ContentValues();
        values.put("is_favorite", 0);
        	
        db.update("routes", values, null, null);
        close();
	}
	
	/**
	 * Matches the local destination row id, not the server DESTINATION_ID. The flag is stored as 1
	 * or 0.
	 */
	public void setAddressVisited(long addressId, boolean isVisited)
	{
		Log.d(TAG, "Marking address "+addressId+" as visited");
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("is_visited", (isVisited) ? 1 : 0);
	    db.update("destinations", values,"id="+addressId, null);
	    close();
	}
	
	/**
	 * Same as setAddressVisited, for the departed flag, and matched by the local row id as well.
	 */
	public void setAddressDeparted(long addressId, boolean isDeparted)
	{
		Log.d(TAG, "Marking address "+addressId+" as departed");
		openWrite();
	    ContentValues values = new ContentValues();	    
	    values.put("is_departed", (isDeparted) ? 1 : 0);
	    db.update("destinations", values,"id="+addressId, null);
	    close();
	}


	
	/**
	 * Takes the local row id as an int, the type Address.setId received in getRouteById.
	 */
	public void setAddressShown(int id, boolean isShown)
	{
		openWrite();
	    ContentValues values = new ContentValues();	    
	    values.put("is_shown", (isShown) ? 1 : 0);
	    db.update("destinations", values,"id="+id, null);
	    
	    close();
	}
	
	
	
	/**
	 * Sets the timestamp of one destination, found by its local id, and logs how many rows
	 * changed: 1 when the id exists, 0 otherwise.
	 */
	public void updateAddressDate(long tableID,long timeStamp)
	{
		
		openWrite();
	    ContentValues newAddresss = new ContentValues();
	    newAddresss.put("timestamp", timeStamp);		    
	    int ok = db.update("destinations", newAddresss,"id="+tableID, null);
	    Log.v(TAG, "table id :"+tableID+" update "+ok);
	    close();

	}
	
	public void updateAddressStartTime(long id,long startTime)
	{
		openWrite();
		
		ContentValues values = new ContentValues();
        values.put("start_time",startTime);
        db.update("destinations", values,"id="+id, null);
        close();
	}
	
	public void updateAddressEndTime(long id,long endTime)
	{
		openWrite();
		
		ContentValues values = new ContentValues();
        values.put("end_time",endTime);		
        db.update("destinations", values,"id="+id, null);
        close();
	}

    /**
     * Matches the server id in DESTINATION_ID, so every stored destination with that id, on any
     * route, receives the new custom fields JSON.
     */
    public void updateAddressCustomData(long addressId, String customFieldsJSON)
    {
        openWrite();

        ContentValues values = new ContentValues();
        values.put("custom_fields",customFieldsJSON);
        db.update("destinations", values, "DESTINATION_ID="+addressId, null);
        close();
    }

    /**
     * Inserts all contacts in one transaction and logs the elapsed time. A null or empty list does
     * nothing. Existing contacts are kept, so calling it twice with the same list stores each
     * contact twice.
     */
    public void addAddressBookContactList(List<AddressBookContact> addressBookContactList){
        if (addressBookContactList != null && addressBookContactList.size() > 0){
            long startTime = System.currentTimeMillis();
            openWrite();
            db.beginTransaction();

            // AddressBook bulk insert code
            for (int i=0;i<addressBookContactList.size();i++){
                AddressBookContact contact = addressBookContactList.get(i);
                ContentValues values = getAddressBookContentValues(contact);
                db.insert("table_contacts", null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            close();
            MyLog.info(TAG, "Address book list ( " + addressBookContactList.size() + " elements) inserted in " + (System.currentTimeMillis() - startTime) + " miliseconds.");
        }

    }

    /**
     * contact.getId() is the server id and goes to server_id, and the coordinates go to DEV_LAT
     * and DEV_LON. The local id is not set here; autoincrement assigns it.
     */
    private ContentValues getAddressBookContentValues(AddressBookContact contact) {
        ContentValues values = new ContentValues();
        values.put("address_first", contact.getAddressFirst());
        values.put("address_second", contact.getAddressSecond());
        values.put("address_alias", contact.getAlias());
        values.put("city", contact.getCity());
        values.put("color", contact.getColor());
        values.put("country_id", contact.getCountryId());
        values.put("email", contact.getEmail());
        values.put("first_name", contact.getFirstName());
        values.put("address_group", contact.getGroup());
        values.put("last_name", contact.getLastName());
        values.put("DEV_LAT", contact.getLat());
        values.put("DEV_LON", contact.getLng());
        values.put("phone_number", contact.getPhoneNumber());
        values.put("server_id", contact.getId());
        values.put("state_id", contact.getStateId());
        values.put("zip", contact.getZip());
        values.put("included_in_routes", contact.getInRouteCount());
        values.put("last_visited_timestamp", contact.getLastVisitedTimestamp());
        values.put("last_routed_timestamp", contact.getLastRoutedTimestamp());
        return values;
    }

    /**
     * Inserts one contact in its own transaction, with the same column mapping as the bulk insert.
     */
    public void addAddressBookContact(AddressBookContact addressBookContact) {
        openWrite();
        db.beginTransaction();

        ContentValues values = getAddressBookContentValues(addressBookContact);
        db.insert("table_contacts", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    /**
     * Returns a live cursor over a filtered contact list, with id also exposed as _id, the column
     * CursorAdapter requires. A non-empty query is wrapped in % on both sides and matched against
     * the alias or the first address line, so "main" becomes "%main%". A null or empty query
     * returns every contact. Both are ordered by alias, and the caller must close the cursor.
     */
    public Cursor getAddressBookContactListCursor(String query){
        final String raw_query = "SELECT table_contacts.*,table_contacts.id AS _id FROM table_contacts WHERE (address_alias LIKE ? OR address_first LIKE ? ) ORDER BY address_alias ASC";
        final String raw_query_all = "SELECT table_contacts.*,table_contacts.id AS _id FROM table_contacts ORDER BY address_alias ASC";
        openRead();
        Cursor cur = null;
        if(!TextUtils.isEmpty(query)) {
            String queryFormatted = "%" + query + "%";
            cur = db.rawQuery(raw_query, new String[]{queryFormatted, queryFormatted});
        } else {
            cur = db.rawQuery(raw_query_all, null);
        }
        close();
        return cur;
    }

    /**
     * Reads from the first row to the end whatever the cursor's current position, then closes the
     * cursor itself, so it must not be used afterwards.
     */
    public ArrayList<AddressBookContact> getAddressBookContactListFromCursor(Cursor cur) {
        ArrayList<AddressBookContact> resultList = new ArrayList<AddressBookContact>();
        if(cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()){
                AddressBookContact contact = getAddressBookContactFromCursor(cur);
                resultList.add(contact);
                cur.moveToNext();
            }
            cur.close();
        }
        return resultList;
    }

    /**
     * Maps the current row without moving the cursor. The local id becomes tableId and server_id
     * becomes id.
     */
    public AddressBookContact getAddressBookContactFromCursor(Cursor cur) {
        AddressBookContact contact = new AddressBookContact();
        contact.setAddressFirst(cur.getString(cur.getColumnIndex("address_first")));
        contact.setAddressSecond(cur.getString(cur.getColumnIndex("address_second")));
        contact.setAlias(cur.getString(cur.getColumnIndex("address_alias")));
        contact.setCity(cur.getString(cur.getColumnIndex("city")));
        contact.setColor(cur.getString(cur.getColumnIndex("color")));
        contact.setCountryId(cur.getString(cur.getColumnIndex("country_id")));
        contact.setEmail(cur.getString(cur.getColumnIndex("email")));
        contact.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
        contact.setGroup(cur.getString(cur.getColumnIndex("address_group")));
        contact.setId(cur.getLong(cur.getColumnIndex("server_id")));
        contact.setLastName(cur.getString(cur.getColumnIndex("last_name")));
        contact.setLat(cur.getDouble(cur.getColumnIndex("DEV_LAT")));
        contact.setLng(cur.getDouble(cur.getColumnIndex("DEV_LON")));
        contact.setPhoneNumber(cur.getString(cur.getColumnIndex("phone_number")));
        contact.setStateId(cur.getString(cur.getColumnIndex("state_id")));
        contact.setTableId(cur.getLong(cur.getColumnIndex("id")));
        contact.setZip(cur.getString(cur.getColumnIndex("zip")));
        contact.setInRouteCount(cur.getString(cur.getColumnIndex("included_in_routes")));
        contact.setLastVisitedTimestamp(cur.getString(cur.getColumnIndex("last_visited_timestamp")));
        contact.setLastRoutedTimestamp(cur.getString(cur.getColumnIndex("last_routed_timestamp")));
        return contact;
    }

    /**
     * Same mapping as getAddressBookContactFromCursor, written out in full, over every contact
     * ordered by alias.
     */
    public ArrayList<AddressBookContact> getAddressBookContactList() {
        ArrayList<AddressBookContact> resultList = new ArrayList<AddressBookContact>();
        openRead();

        Cursor cur = db.query("table_contacts", null, null, null, null, null, "address_alias ASC");
        cur.moveToFirst();
        while (!cur.isAfterLast()){
            AddressBookContact contact = new AddressBookContact();
            contact.setAddressFirst(cur.getString(cur.getColumnIndex("address_first")));
            contact.setAddressSecond(cur.getString(cur.getColumnIndex("address_second")));
            contact.setAlias(cur.getString(cur.getColumnIndex("address_alias")));
            contact.setCity(cur.getString(cur.getColumnIndex("city")));
            contact.setColor(cur.getString(cur.getColumnIndex("color")));
            contact.setCountryId(cur.getString(cur.getColumnIndex("country_id")));
            contact.setEmail(cur.getString(cur.getColumnIndex("email")));
            contact.setFirstName(cur.getString(cur.getColumnIndex("first_name")));
            contact.setGroup(cur.getString(cur.getColumnIndex("address_group")));
            contact.setId(cur.getLong(cur.getColumnIndex("server_id")));
            contact.setLastName(cur.getString(cur.getColumnIndex("last_name")));
            contact.setLat(cur.getDouble(cur.getColumnIndex("DEV_LAT")));
            contact.setLng(cur.getDouble(cur.getColumnIndex("DEV_LON")));
            contact.setPhoneNumber(cur.getString(cur.getColumnIndex("phone_number")));
            contact.setStateId(cur.getString(cur.getColumnIndex("state_id")));
            contact.setTableId(cur.getLong(cur.getColumnIndex("id")));
            contact.setZip(cur.getString(cur.getColumnIndex("zip")));
            contact.setInRouteCount(cur.getString(cur.getColumnIndex("included_in_routes")));
            contact.setLastVisitedTimestamp(cur.getString(cur.getColumnIndex("last_visited_timestamp")));
            contact.setLastRoutedTimestamp(cur.getString(cur.getColumnIndex("last_routed_timestamp")));
            resultList.add(contact);
            cur.moveToNext();
        }
        cur.close();
        close();
        return resultList;
    }

	// API METHODS FOR ADDRESS BOOK
	
	/**
	 * Check if address book is empty 
	 * @return true if empty, false otherwise
	 */
	public boolean isAddressBookEmpty() {
	    String countQuery = "SELECT COUNT(*) FROM " + "table_contacts";
        openRead();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getInt(0);
        if (cursor != null)
            cursor.close();
        close();
        return count == 0;
	}
	
	/**
	 * Return address book contact object from database
	 * @param tableId id of the object in database
	 * @return AddressBookContact from database
	 */
	public AddressBookContact getAddressBookContact(long tableId) {
	    openRead();
        Cursor cursor = db.query("table_contacts", null, "id=" + tableId, null, null, null, null);
        AddressBookContact contact = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            contact = new AddressBookContact();
            contact.setAddressFirst(cursor.getString(cursor.getColumnIndex("address_first")));
            contact.setAddressSecond(cursor.getString(cursor.getColumnIndex("address_second")));
            contact.setAlias(cursor.getString(cursor.getColumnIndex("address_alias")));
            contact.setCity(cursor.getString(cursor.getColumnIndex("city")));
            contact.setColor(cursor.getString(cursor.getColumnIndex("color")));
            contact.setCountryId(cursor.getString(cursor.getColumnIndex("country_id")));
            contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            contact.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
            contact.setGroup(cursor.getString(cursor.getColumnIndex("address_group")));
            contact.setId(cursor.getLong(cursor.getColumnIndex("server_id")));
            contact.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
            contact.setLat(cursor.getDouble(cursor.getColumnIndex("DEV_LAT")));
            contact.setLng(cursor.getDouble(cursor.getColumnIndex("DEV_LON")));
            contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
            contact.setStateId(cursor.getString(cursor.getColumnIndex("state_id")));
            contact.setTableId(cursor.getLong(cursor.getColumnIndex("id")));
            contact.setZip(cursor.getString(cursor.getColumnIndex("zip")));
            contact.setInRouteCount(cursor.getString(cursor.getColumnIndex("included_in_routes")));
            contact.setLastVisitedTimestamp(cursor.getString(cursor.getColumnIndex("last_visited_timestamp")));
            contact.setLastRoutedTimestamp(cursor.getString(cursor.getColumnIndex("last_routed_timestamp")));
        }
        cursor.close();
        close();
        return contact;
	}
	
	
	/**
	 * Update contact in database
	 * @param contact updated contact
	 */
	public void updateAddressBookContact(AddressBookContact contact) {
	    if(contact == null){
	        return;
        }
        openWrite();
        ContentValues cv = new ContentValues();
        cv.put("address_first", contact.getAddressFirst());
        cv.put("address_second", contact.getAddressSecond());
        cv.put("address_alias", contact.getAlias());
        cv.put("city", contact.getCity());
        cv.put("color", contact.getColor());
        cv.put("country_id", contact.getCountryId());
        cv.put("email", contact.getEmail());
        cv.put("first_name", contact.getFirstName());
        cv.put("address_group", contact.getGroup());
        cv.put("last_name", contact.getLastName());
        cv.put("DEV_LAT", contact.getLat());
        cv.put("DEV_LON", contact.getLng());
        cv.put("phone_number", contact.getPhoneNumber());
        cv.put("server_id", contact.getId());
        cv.put("state_id", contact.getStateId());
        cv.put("zip", contact.getZip());
        cv.put("included_in_routes", contact.getInRouteCount());
        cv.put("last_visited_timestamp", contact.getLastVisitedTimestamp());
        cv.put("last_routed_timestamp", contact.getLastRoutedTimestamp());
        db.beginTransaction();
        db.update("table_contacts", cv, "id = " + contact.getTableId(), null);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }
	
	/**
	 * Delete specific contact
	 * @param tableId id of the contact in database
	 */
	public void deleteAddressBookContact(long tableId) {
	    openWrite();
        db.beginTransaction();
        db.delete("table_contacts", "id = " + tableId, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
	}
	
    /**
     * Delete all contacts
     */
	public void clearAddressBookContactList() {
	    openWrite();
        db.beginTransaction();
        db.delete("table_contacts", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
	}
	
	// END OF API METHODS FOR ADDRESS BOOK
	
	public void setRouteOptimized(boolean optimized, long routefk) {
		openWrite();
		ContentValues cv = new ContentValues();
		cv.put("is_optimized", (optimized?1:0));
		db.update("routes", cv, "id" + "=" + routefk, null);
		close();
	}
	
	/**
	 * Deletes every destination whose routeuid equals fkroute, the same delete as
	 * deleteAddressesByRoute.
	 */
	public void removeAllDestinations(long fkroute) {
		openWrite();
		db.delete("destinations", "routeuid" + "=" + fkroute, null);
		close();
	}
	
	/**
	 * Reads the local id of the cursor's current row without moving the cursor; the cursor must
	 * contain the id column.
	 */
	public long getIdFromCursor(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex("id"));
	}
	
	/**
	 * Get the local address ID of an address by the server address ID
	 * @param addressID The server address ID of the target address
	 * @return The local address ID of the target address
	 */
	public int getLocalAddressId(String addressID) {
	    int localAddressId = -1;
	    openRead();
        String whereClause = "DESTINATION_ID=?";
        Cursor cursor = db.query("destinations", null, whereClause, new String[]{String.valueOf(addressID)},
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            localAddressId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
	    return localAddressId;
    }
	
	/**
	 * Save custom data into a temporary local table, so that it can be uploaded again later
	 * @param request request object with enough information to upload the same request later
	 */
	public void saveTemporaryCustomData(EditCustomDataRequestData request) {
	    openWrite();

        ContentValues cv = new ContentValues();
        cv.put("routeid", request.getRouteId());
        cv.put("DESTINATION_ID", request.getDestinationId());
        cv.put("custom_fields", request.getCustomDataJson());
        cv.put("timestamp", TimeUtil.getCurrentTimeInSeconds());
        cv.put("routename", request.getRouteName());
        cv.put("name", request.getDestinationName());
        db.insert("temp_custom_data", null, cv);
        close();
    }
	
	/**
	 * Get the first temporary saved custom data request, if it exists, from the offline table.
	 * @return first EditCustomDataRequestData in the DB, if it exists; null otherwise.
	 */
	public EditCustomDataRequestData getFirstTemporaryCustomData() {
	    openRead();

        Cursor cursor = db.query("temp_custom_data", null, null, null, null, null, null, "1");
        EditCustomDataRequestData requestData = null;
        if (cursor != null && cursor.moveToFirst()) {
            requestData = getEditCustomDataRequestDataFromCursor(cursor);
        }
        if (cursor != null) cursor.close();
        return requestData;
    }

    /**
     * Get a list of all pending custom data requests.
     * @return a list of pending custom data requests.
     */
    public List<PendingDataItem> getPendingEditCustomDataRequestDataList() {
        List<PendingDataItem> pendingCustomData = new ArrayList<>();

        openRead();

        Cursor cursor = db.query("temp_custom_data", null, null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                EditCustomDataRequestData requestData = getEditCustomDataRequestDataFromCursor(cursor);
                pendingCustomData.add(requestData);
            }
        }

        if (cursor != null) cursor.close();
        return pendingCustomData;
    }

    /**
     * Builds a custom data request from the current row of the cursor.
     * @param cursor cursor positioned on a temporary custom data row
     * @return the custom data request stored in the row
     */
    @NonNull
    private EditCustomDataRequestData getEditCustomDataRequestDataFromCursor(Cursor cursor) {
        int tableId = cursor.getInt(cursor.getColumnIndex("id"));
        String routeId = cursor.getString(cursor.getColumnIndex("routeid"));
        long destinationId = cursor.getLong(cursor.getColumnIndex("DESTINATION_ID"));
        String customFieldsJson = cursor.getString(cursor.getColumnIndex("custom_fields"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        String routeName = cursor.getString(cursor.getColumnIndex("routename"));
        String destinationName = cursor.getString(cursor.getColumnIndex("name"));

        EditCustomDataRequestData requestData = new EditCustomDataRequestData();
        requestData.setCustomDataTableId(tableId);
        requestData.setRouteId(routeId);
        requestData.setDestinationId(destinationId);
        requestData.setCustomDataJson(customFieldsJson);
        requestData.setLocalDeviceTime(timestamp);
        requestData.setRouteName(routeName);
        requestData.setDestinationName(destinationName);
        return requestData;
    }
	
	/**
	 * Removes the temporary custom data row by the id of the row
	 * @param id id of the row to be removed
	 */
	public void removeTemporaryCustomDataById(long id) {
	    openWrite();
        db.delete("temp_custom_data", "id" + " = ?", new String[] {"" + id});
        close();
    }
	
	/**
	 * check if the temporary custom data table is empty
	 * @return true when temporary table empty
	 */
	public boolean isTemporaryCustomDataQueueEmpty() {
        openRead();
        String countQuery = "SELECT COUNT(*) FROM " + "temp_custom_data";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getInt(0);
        if (cursor != null)
            cursor.close();
        return count == 0;
    }

    /**
     * Check if an address has pending data to be synced
     * @param addressID ID of the address
     * @return true if there's pending data relating to the address
     */
    public boolean hasAddressPendingData(String addressID) {
        int pendingMarkAsVisitedRowCount = getNumberOfPendingMarkAsVisitedData(addressID);
        int pendingCustomDataRowCount = getNumberOfPendingCustomData(addressID);
        int pendingNotesRowCount = getNumberOfPendingNotes(addressID);
        int pendingDataRowCount = pendingMarkAsVisitedRowCount + pendingCustomDataRowCount + pendingNotesRowCount;
        return pendingDataRowCount > 0;
    }

    /**
     * The method retrieves the number of pending "mark as visited" data.
     * @param addressID the ID of the address to be checked for existence of temporary "mark as visited" data
     * @return the number of pending "mark as visited" data rows corresponding to an address.
     */
    private int getNumberOfPendingMarkAsVisitedData(String addressID) {
        // Both arguments are bound as strings, the address id as given and the operation as "0".
        openRead();
        Cursor markAsVisitedColumns = db.query("TABLE_TEMP_ADDRESSES", null,
                "DESTINATION_ID" + " = ? AND " + "operation" + " = ?",
                new String[]{addressID, String.valueOf(0)}, null, null, null);
        int pendingMarkAsVisitedDataRowCount = 0;
        if (markAsVisitedColumns != null) {
            pendingMarkAsVisitedDataRowCount = markAsVisitedColumns.getCount();
        }
        if (markAsVisitedColumns != null) {
            markAsVisitedColumns.close();
        }
        close();
        return pendingMarkAsVisitedDataRowCount;
    }

    /**
     * The method retrieves the number of pending Custom data.
     * @param addressID the ID of the address to be checked for existence of temporary Custom data
     * @return the number of pending custom data rows corresponding to an address.
     */
    private int getNumberOfPendingCustomData(String addressID) {
        // Counts the queued custom-data rows whose DESTINATION_ID equals this server address id.
        openRead();
        Cursor customDataColumns = db.query("temp_custom_data", null, "DESTINATION_ID" + " = ?",
                new String[]{addressID}, null, null, null);
        int pendingCustomDataRowCount = 0;
        if (customDataColumns != null) {
            pendingCustomDataRowCount = customDataColumns.getCount();
        }
        if (customDataColumns != null) {
            customDataColumns.close();
        }
        close();
        return pendingCustomDataRowCount;
    }

    /**
     * The method retrieves the number of pending Notes data.
     * @param addressID the ID of the address to be checked for existence of pending Notes data
     * @return the number of pending notes rows corresponding to an address.
     */
    private int getNumberOfPendingNotes(String addressID) {
        // A note counts as pending when its server_id is -1 and its address_id equals the given
        // id.
        openRead();
        Cursor pendingNoteColumns = db.query("table_notes", null, "server_id=-1 AND address_id=?",
                new String[]{String.valueOf(addressID)}, null, null, null);
        int pendingNotesRowCount = 0;
        if (pendingNoteColumns != null) {
            pendingNotesRowCount = pendingNoteColumns.getCount();
        }
        if (pendingNoteColumns != null) {
            pendingNoteColumns.close();
        }
        close();
        return pendingNotesRowCount;
    }

	/**
	 * Save a custom activity into the temporary table.
	 * This data will sit in the database until it is uploaded.
	 * @param request A AddCustomActivityRequestData object which is exactly the same one which was used to try and update online.
	 */
	public void saveCustomActivityToTempTable(AddCustomActivityRequestData request){

        openWrite();

        ContentValues cv = new ContentValues();
        cv.put("routeid", request.getRouteId());
        cv.put("activity_time", request.getActivityTimestamp());
        cv.put("activity_type", request.getActivityType());
        cv.put("activity_message", request.getUserMessage());
        db.insert("temp_activity", null, cv);

        close();

    }

    /**
     * Turns the stored time in seconds into milliseconds before formatting it with the pattern
     * yyyy-MM-dd'T'hh:mm:ss-a; a stored 90 becomes 90000 ms. Returns null when the queue is empty.
     */
    public AddCustomActivityRequestData getFirstTemporaryActivity(){
        openRead();

        Cursor cursor = db.query("temp_activity", null, null, null, null, null, null, "1");
        AddCustomActivityRequestData requestData = null;
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            final String c_routeId = cursor.getString(cursor.getColumnIndex("routeid"));
            final long c_activityTimestamp = cursor.getLong(cursor.getColumnIndex("activity_time"));
            final String c_activityType = cursor.getString(cursor.getColumnIndex("activity_type"));
            final String c_userMessage = cursor.getString(cursor.getColumnIndex("activity_message"));

            String activityTime = Formatters.getCurrentDateFormat((c_activityTimestamp * 1000), "yyyy-MM-dd'T'hh:mm:ss-a");

            requestData = new AddCustomActivityRequestData();
            requestData.setTableId(id);
            requestData.setRouteId(c_routeId);
            requestData.setActivityTimestamp(c_activityTimestamp);
            requestData.setActivityTime(activityTime);
            requestData.setActivityType(c_activityType);
            requestData.setUserMessage(c_userMessage);
        }
        if (cursor != null) cursor.close();
        return requestData;
    }

    /**
     * Checks if the temporary activity table is empty
     * @return TRUE if the temp activity table is empty, false otherwise.
     */
    public boolean isTemporaryActivityQueueEmpty() {
        // COUNT(*) over temp_activity. A null cursor leaves count at 0.
        openRead();
        String countQuery = "SELECT COUNT(*) FROM " + "temp_activity";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst())
            count = cursor.getInt(0);
        if (cursor != null)
            cursor.close();

        //If there are no elements, size will be 0.
        return count == 0;
    }

    /**
     * Removes the temporary activity row by the id of the row
     * @param id id of the row to be removed
     */
    public void removeTemporaryCustomActivityById(long id) {
        openWrite();
        db.delete("temp_activity", "id" + " = ?", new String[] {"" + id});
        close();
    }

    /**
     * Gets a list of pending activities
     * @return list of pending activities
     */
    public List<ActivityStreamItem> getPendingActivities(){

        List<ActivityStreamItem> pendingCustomActivities = new ArrayList<>();

        openRead();

        Cursor cursor = db.query("temp_activity", null, null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AddCustomActivityRequestData requestData = getPendingActivityRequestDataFromCursor(cursor);
                if(requestData != null){
                    ActivityStreamItem item = requestData.toActivityStreamItem();
                    pendingCustomActivities.add(item);
                }
            }
        }

        if (cursor != null) cursor.close();
        return pendingCustomActivities;
    }

    /**
     * Get a list of pending activity request datas.
     * @return a list of pending activity request datas.
     */
    public List<PendingDataItem> getPendingActivityRequestDataList(){
        List<PendingDataItem> pendingActivities = new ArrayList<>();

        openRead();

        Cursor cursor = db.query("temp_activity", null, null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AddCustomActivityRequestData pendingItem = getPendingActivityRequestDataFromCursor(cursor);
                pendingActivities.add(pendingItem);
            }
        }

        if (cursor != null) cursor.close();
        return pendingActivities;
    }

    /**
     * Uses the same column mapping as getFirstTemporaryActivity but leaves the formatted activity
     * time unset. The id is read as int and widened to long.
     */
    private AddCustomActivityRequestData getPendingActivityRequestDataFromCursor(
            Cursor c) {

        int column_id_primary_key = c.getColumnIndex("id");
        long tableId = c.getInt(column_id_primary_key);

        int column_id_route_id = c.getColumnIndex("routeid");
        String routeId = c.getString(column_id_route_id);

        int column_id_activity_time = c.getColumnIndex("activity_time");
        long activityTimeStamp = c.getLong(column_id_activity_time);

        int column_id_activity_type = c.getColumnIndex("activity_type");
        String activityType = c.getString(column_id_activity_type);

        int column_id_activity_message = c.getColumnIndex("activity_message");
        String userMessage = c.getString(column_id_activity_message);

        AddCustomActivityRequestData addCustomActivityRequestData = new AddCustomActivityRequestData();

        addCustomActivityRequestData.setTableId(tableId);
        addCustomActivityRequestData.setRouteId(routeId);
        addCustomActivityRequestData.setActivityTimestamp(activityTimeStamp);
        addCustomActivityRequestData.setActivityType(activityType);
        addCustomActivityRequestData.setUserMessage(userMessage);

        return addCustomActivityRequestData;
    }



    /**
     * Sums the four queue sizes: marks of both kinds, custom data, unsent notes and activities.
     * Queued positions are not counted. Example: 2 marks, 0 custom data, 1 note and 0 activities
     * give 3, so the result is true.
     */
    public boolean isThereAnyPendingData() {
        int num = getNumberOfPendingVisitedDepartedData();
        num += getNumberOfPendingCustomData();
        num += getNumberOfPendingNotes();
        num += getNumberOfPendingActivities();
        if (num > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts marks of both operations, unlike getNumberOfPendingMarkAsVisitedData, which counts
     * only operation 0.
     */
    private int getNumberOfPendingVisitedDepartedData() {
        int ret = 0;
        openRead();

        String sql = "SELECT COUNT(*) FROM TABLE_TEMP_ADDRESSES";

        Cursor c = null;

        if(!(db instanceof SQLiteDatabase)){

            c =  db.rawQuery(sql, null);

        }else{

            c =  SQLiteInstrumentation.rawQuery(db,
                    sql, null);

        }

        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        }
        if (c != null) {
            c.close();
        }

        close();

        return ret;
    }

    private int getNumberOfPendingCustomData() {
        int ret = 0;
        openRead();

        String sql = "SELECT COUNT(*) FROM temp_custom_data";

        Cursor c = null;

        if(!(db instanceof SQLiteDatabase)){

            c =  db.rawQuery(sql, null);

        }else{

            c =  SQLiteInstrumentation.rawQuery(db,
                    sql, null);

        }

        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        }
        if (c != null) {
            c.close();
        }

        close();

        return ret;
    }

    private int getNumberOfPendingNotes() {
        int ret = 0;

        openRead();

        Cursor cursor = null;

        // notes not yet synced with the server carry server_id -1
        if(!(db instanceof SQLiteDatabase)){

            // Only server_id is fetched, and the result is the number of matching rows, taken from
            // getCount.
            cursor =  db.query("table_notes", new String[] {
                            "server_id" },
                    "server_id=-1", null, null, null, null);

        }else{

            cursor =  SQLiteInstrumentation.query(db, "table_notes", new String[] {
                            "server_id" },
                    "server_id=-1", null, null, null, null);

        }

        if (cursor != null) {
            ret = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }

        close();

        return ret;
    }

    private int getNumberOfPendingActivities() {
        int ret = 0;
        openRead();

        String sql = "SELECT COUNT(*) FROM temp_activity";

        Cursor c = null;

        if(!(db instanceof SQLiteDatabase)){

            c =  db.rawQuery(sql, null);

        }else{

            c =  SQLiteInstrumentation.rawQuery(db,
                    sql, null);

        }

        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        }
        if (c != null) {
            c.close();
        }

        close();

        return ret;
    }

    /**
     * Joins the pending items in a fixed order: activities, then marks, custom data and notes.
     * Within each group the order is whatever the query, which has no ORDER BY, returned.
     */
    public List<PendingDataItem> getPendingDataList() {

        List<PendingDataItem> pendingDataItemList = new ArrayList<PendingDataItem>();
        List<PendingDataItem> pendingActivities;

        pendingActivities = getPendingActivityRequestDataList();
        List<PendingDataItem> pendingMarks = getPendingMarkAddressList();
        List<PendingDataItem> pendingCustomData = getPendingEditCustomDataRequestDataList();
        List<PendingDataItem> pendingNotes = getPendingNotes();

        pendingDataItemList.addAll(pendingActivities);
        pendingDataItemList.addAll(pendingMarks);
        pendingDataItemList.addAll(pendingCustomData);
        pendingDataItemList.addAll(pendingNotes);

        return pendingDataItemList;
    }

    /**
     * Returns the name of the first destination with this server id, or null when none is stored.
     * Only two columns are fetched.
     */
    public String getDestinationNameById(String destinationId) {

        openRead();

        Cursor cursor = null;

        if(!(db instanceof SQLiteDatabase)){

            cursor = db.query("destinations",
                    new String[]{"DESTINATION_ID",
                            "name"}, "DESTINATION_ID=?", new String[]{String.valueOf(destinationId)}, null, null, null);

        }else{

            cursor = SQLiteInstrumentation.query(db,
                    "destinations",
                    new String[]{"DESTINATION_ID",
                            "name"}, "DESTINATION_ID=?", new String[]{String.valueOf(destinationId)}, null, null, null);

        }

        String destinationName = null;

        if(cursor!=null) {
            if(cursor.moveToFirst()){

                int column_id_name = cursor.getColumnIndex("name");
                destinationName =  cursor.getString(column_id_name);
            }

        }

        if(cursor != null){
            cursor.close();
        }

        return destinationName;
    }

    /**
     * Inner class, so it can read the adapter's TAG. The adapter's constructor creates it once.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // Passes name and version as literals equal to DATABASE_NAME and DATABASE_VERSION,
            // with no cursor factory.
            super(context, "velteza.db", null, 65);
            Log.i("DBAdapter", "Constructor initialized...");
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            Log.i("DBAdapter", "Creating all DB... ");

            if(!(_db instanceof SQLiteDatabase)){
                // This column order fixes the positions getRouteById reads by index: name at 2,
                // alias at 3, latitude at 4 and longtitude at 5.
                _db.execSQL("CREATE TABLE destinations (id integer primary key autoincrement, routeuid integer default -1,name text not null, alias text, latitude real not null,longtitude real not null, is_recent integer default 0, timestamp integer default 0, is_visited integer default 0, is_departed integer default 0, is_shown integer default 0, start_time long default 0, DESTINATION_ID long default 0, end_time long default 0, sequence text, weight text, cost text, revenue text, cube text, pieces text, time text, priority text, custom_fields text, curbside_lat real, curbside_lon real, contact_id long default 0, dynamic_eta long default 0, dist_to_next real, stop_type text, order_no text, invoice_no text, reference_no text, first_name text, last_name text, email text, phone text, customer_po text, customer_group text, pat long default 0, pdt long default 0, tws1 long default 0, twe1 long default 0, tws2 long default 0, twe2 long default 0, custom_fields_config text  )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE destinations (id integer primary key autoincrement, routeuid integer default -1,name text not null, alias text, latitude real not null,longtitude real not null, is_recent integer default 0, timestamp integer default 0, is_visited integer default 0, is_departed integer default 0, is_shown integer default 0, start_time long default 0, DESTINATION_ID long default 0, end_time long default 0, sequence text, weight text, cost text, revenue text, cube text, pieces text, time text, priority text, custom_fields text, curbside_lat real, curbside_lon real, contact_id long default 0, dynamic_eta long default 0, dist_to_next real, stop_type text, order_no text, invoice_no text, reference_no text, first_name text, last_name text, email text, phone text, customer_po text, customer_group text, pat long default 0, pdt long default 0, tws1 long default 0, twe1 long default 0, tws2 long default 0, twe2 long default 0, custom_fields_config text  )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE routes (id integer primary key autoincrement, routeid text, routename text, distance real default -1, is_favorite integer default 1, is_current integer default 0, routetraveltime long default 0 ,position long default 0, start_time long default 0, end_time long default 0, route_timestamp long default 0, route_date long default 0, distance_walking real default -1, routetraveltime_walking long default 0, ROUTE_GOT_FROM_SERVER integer default 0, optimizationProblemID text, is_linked integer default 0, is_optimized integer default 0, is_round_trip integer default 0, lock_last integer default 0, travel_mode text, optimize text, avoid text, distance_unit text, disable_optimization integer default 0, geofence_polygon_type text, geofence_polygon_size real default 0 )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE routes (id integer primary key autoincrement, routeid text, routename text, distance real default -1, is_favorite integer default 1, is_current integer default 0, routetraveltime long default 0 ,position long default 0, start_time long default 0, end_time long default 0, route_timestamp long default 0, route_date long default 0, distance_walking real default -1, routetraveltime_walking long default 0, ROUTE_GOT_FROM_SERVER integer default 0, optimizationProblemID text, is_linked integer default 0, is_optimized integer default 0, is_round_trip integer default 0, lock_last integer default 0, travel_mode text, optimize text, avoid text, distance_unit text, disable_optimization integer default 0, geofence_polygon_type text, geofence_polygon_size real default 0 )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                // This column order fixes the positions 2 to 10 that getRouteById passes into each
                // Direction.
                _db.execSQL("CREATE TABLE directions (id integer primary key autoincrement, routeuid integer default -1,name text not null, distance real not null,distance_km real not null,type integer default 0,maneuver text, is_title integer default 0, travel_name text, travel_time real default 0, travel_distance real default 0 )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE directions (id integer primary key autoincrement, routeuid integer default -1,name text not null, distance real not null,distance_km real not null,type integer default 0,maneuver text, is_title integer default 0, travel_name text, travel_time real default 0, travel_distance real default 0 )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE paths (id integer primary key autoincrement, routeuid integer default -1,latitude real not null,longtitude real not null )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE paths (id integer primary key autoincrement, routeuid integer default -1,latitude real not null,longtitude real not null )");
            }
            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, title text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, lat text, lng text, local_time text, image_path text, timestamp integer default 0, is_signature integer default 0, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, title text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, lat text, lng text, local_time text, image_path text, timestamp integer default 0, is_signature integer default 0, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                // Created with IF NOT EXISTS, like the version 39 upgrade step does.
                _db.execSQL("CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)");
            }

            if(!(_db instanceof SQLiteDatabase)){
                // Holds operation, op_state, timestamp, routename and name from the start, the
                // columns the version 50 and 63 upgrade steps add to older files.
                _db.execSQL("CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )");
            }


            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )");
            }else{
                SQLiteInstrumentation.execSQL(_db, "CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )");
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DBAdapter", "Upgrading... ");
            Log.w(getClass().getCanonicalName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + "");

            if (oldVersion <= 8 && newVersion >= 9) // adding is_favorite to
            // routes and
            // is_current
            {
                Log.w(getClass().getCanonicalName(), "adding ISFAVORITE to 'routes'");

                String alter1 = "ALTER TABLE routes ADD COLUMN is_favorite integer default 1";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

                String alter2 = "ALTER TABLE routes ADD COLUMN is_current integer default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }
            }

            if (oldVersion <= 9 && newVersion >= 10) // adding 'maneuver' to
            // directions table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding 'maneuver' to 'directions'");
                String alter1 = "ALTER TABLE directions ADD COLUMN maneuver text";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            if (oldVersion <= 10 && newVersion >= 11) // is_recent to destinations
            // table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding ISRECENT to 'destinations'");
                String alter1 = "ALTER TABLE destinations ADD COLUMN is_recent integer default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            if (oldVersion <= 11 && newVersion >= 12) // adding 'timestamp' to
            // 'destinations'
            // table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding 'timestamp' to 'destinations'");
                String alter1 = "ALTER TABLE destinations ADD COLUMN timestamp integer default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            if (oldVersion <= 22 && newVersion >= 23) // adding 'routetraveltime' to
            // 'routes' table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding 'routetrveltime' to 'routes'");
                Log.i("DBAdapter", "Adding total travel time... ");

                String alter1 = "ALTER TABLE routes ADD COLUMN routetraveltime long default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            if (oldVersion <= 23 && newVersion >= 24) // adding title and travel columns
            // to 'directions' table
            {
                Log.i("DBAdapter", "Adding additional columns to directions table... ");

                String alter1 = "ALTER TABLE directions ADD COLUMN is_title integer default 0";
                String alter2 = "ALTER TABLE directions ADD COLUMN travel_name text";
                String alter3 = "ALTER TABLE directions ADD COLUMN travel_time real default 0";
                String alter4 = "ALTER TABLE directions ADD COLUMN travel_distance real default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter3);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter3);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter4);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter4);
                }
            }

            // Creates table_notes in an early form, without title, image_path, lat, lng,
            // local_time, is_signature, routename and name; later steps add those. IF NOT EXISTS
            // lets it pass when the table is already there.
            if (oldVersion <= 24 && newVersion >= 25) // creating new notes table
            {
                String CREATE_TABLE_NOTES = "CREATE TABLE IF NOT EXISTS table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, timestamp integer default 0)";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_NOTES);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_NOTES);
                }
            }

                if (oldVersion <= 26 && newVersion >= 27) { // adding additional columns to routes table
                    Log.i("DBAdapter", "Adding additional columns to routes table... ");

                    String alter4 = "ALTER TABLE routes ADD COLUMN position long default 0";

                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alter4);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alter4);
                    }
                }

            if (oldVersion <= 28 && newVersion >= 29) // adding additional
            // columns to destinations table
            {
                String alter1 = "ALTER TABLE destinations ADD COLUMN is_visited integer default 0";
                String alter2 = "ALTER TABLE destinations ADD COLUMN is_shown integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }

            }

            if (oldVersion <= 29 && newVersion >= 30) // adding 'title' column
            // to notes table
            {
                String alter1 = "ALTER TABLE table_notes ADD COLUMN title text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

            }

            // start_time and end_time are added without a default here, so rows that existed
            // before the upgrade hold NULL. New files declare a default of 0.
            if (oldVersion <= 31 && newVersion >= 32) // adding start and end time columns
            // to destinations and routes tables
            {
                String alter1 = "ALTER TABLE destinations ADD COLUMN start_time long";
                String alter2 = "ALTER TABLE destinations ADD COLUMN end_time long";
                String alter3 = "ALTER TABLE routes ADD COLUMN start_time long";
                String alter4 = "ALTER TABLE routes ADD COLUMN end_time long";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter3);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter3);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter4);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter4);
                }

            }

            if (oldVersion <= 32 && newVersion >= 33) // adding new columns to routes table
            {
                String alter1 = "ALTER TABLE routes ADD COLUMN distance_walking  real default -1";
                String alter2 = "ALTER TABLE routes ADD COLUMN routetraveltime_walking long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }
            }

            if (oldVersion <= 33 && newVersion >= 34) // adding new columns to destinations table
            {
                String alter1 = "ALTER TABLE destinations ADD COLUMN DESTINATION_ID  long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            // The table is created with operation, op_state, timestamp, routename and name already
            // present. That is why the steps for versions 50 and 63 have to tolerate
            // duplicate-column errors.
            if (oldVersion <= 34 && newVersion >= 35) // adding new table Temp addresses
            {
                String CREATE_TABLE_TEMP_ADDRESSES = "CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_ADDRESSES);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_TEMP_ADDRESSES);
                }

            }

            if (oldVersion <= 35 && newVersion >= 36) // adding new columns to routes table
            {
                String alter1 = "ALTER TABLE routes ADD COLUMN ROUTE_GOT_FROM_SERVER  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }
            }

            // The table is created with accuracy and altitude already present, so the version 65
            // step hits existing columns for files that came through here.
            if (oldVersion <= 36 && newVersion >= 37) // adding new table Temp location
            {
                String CREATE_TABLE_TEMP_LOCATION = "CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_LOCATION);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_TEMP_LOCATION);
                }

            }

            // Adds image_path at version 38. The version 51 step adds it again inside a try, where
            // the duplicate-column error is caught.
            if (oldVersion <= 37 && newVersion >= 38) // adding 'image path' column to notes table
            {
                String alter1 = "ALTER TABLE table_notes ADD COLUMN image_path text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

            }


            if (oldVersion <= 38 && newVersion >= 39) {
                // The table is created with included_in_routes and both timestamp columns already
                // present, so the version 46 step catches duplicate-column errors for files
                // upgraded from 38 or earlier.
                String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_CONTACTS);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_CONTACTS);
                }

            }

            // One variable reused by the single-statement steps from here on.
            String alterTable;

            if (oldVersion <= 39 && newVersion >= 40)
            {
                alterTable = "ALTER TABLE routes ADD COLUMN is_optimized  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 40 && newVersion >= 41)
            {
                alterTable = "ALTER TABLE routes ADD COLUMN optimizationProblemID  text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 41 && newVersion >= 42) {
                alterTable = "ALTER TABLE routes ADD COLUMN is_linked  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 42 && newVersion >= 43)
            {
                String alter1 = "ALTER TABLE routes ADD COLUMN route_date  long default 0";
                String alter2 = "ALTER TABLE routes ADD COLUMN route_timestamp  long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(db, alter2);
                }

            }

            if (oldVersion <= 43 && newVersion >= 44) {
                alterTable = "ALTER TABLE destinations ADD COLUMN is_departed  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 44 && newVersion >= 45){
                // Seven destination columns are added in a loop with no catch, so an existing
                // column stops the upgrade at that statement.
                String[] alterTableArray = {
                        "ALTER TABLE destinations ADD COLUMN sequence text",
                        "ALTER TABLE destinations ADD COLUMN weight text",
                        "ALTER TABLE destinations ADD COLUMN cost text",
                        "ALTER TABLE destinations ADD COLUMN revenue text",
                        "ALTER TABLE destinations ADD COLUMN cube text",
                        "ALTER TABLE destinations ADD COLUMN pieces text",
                        "ALTER TABLE destinations ADD COLUMN time text"
                };

                for (String alterTableString : alterTableArray) {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTableString);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alterTableString);
                    }
                }
            }

            if (oldVersion <= 45 && newVersion >= 46){
                String[] alterTableArray = {
                        "ALTER TABLE table_contacts ADD COLUMN included_in_routes text",
                        "ALTER TABLE table_contacts ADD COLUMN last_visited_timestamp text",
                        "ALTER TABLE table_contacts ADD COLUMN last_routed_timestamp text"

                };

                // Each statement has its own try, so one column that already exists does not keep
                // the remaining ones from being added.
                for (String alterTableString : alterTableArray) {
                    try {
                        if (!(db instanceof SQLiteDatabase)) {
                            db.execSQL(alterTableString);
                        } else {
                            SQLiteInstrumentation.execSQL(db, alterTableString);
                        }
                    }catch (SQLException ex){
                        if(ex != null){
                            Log.d(TAG,"ADD COLUMN CONTACTS_ already exists");
                        }
                    }
                }

            }

            if (oldVersion <= 46 && newVersion >= 47) {
                alterTable = "ALTER TABLE destinations ADD COLUMN custom_fields text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 47 && newVersion >= 48) {
                alterTable = "ALTER TABLE destinations ADD COLUMN priority text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 48 && newVersion >= 49) {
                alterTable = "ALTER TABLE routes ADD COLUMN is_round_trip integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN lock_last integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN travel_mode text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN optimize text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN avoid text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN distance_unit text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN disable_optimization integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 49 && newVersion >= 50)
            {
                // A file that came through the version 35 step already has these three columns, so
                // each ALTER sits in its own try and the duplicate error is only logged. The
                // curbside columns below are added without that guard.
                String alterTableString = "ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN operation integer default 0";

                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTableString);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alterTableString);
                    }

                }catch (SQLException ex)
                {
                    Log.d(TAG,"ADD COLUMN operation already exists");
                }

                alterTableString = "ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN op_state integer default 1";

                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTableString);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alterTableString);
                    }

                }catch (SQLException ex)
                {
                    Log.d(TAG,"ADD COLUMN op_state already exists");
                }

                alterTableString = "ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN timestamp text";

                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTableString);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alterTableString);
                    }

                }catch (SQLException ex)
                {
                    Log.d(TAG,"ADD COLUMN  timestamp already exists");
                }

                alterTableString = "ALTER TABLE destinations ADD COLUMN curbside_lat real";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTableString);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTableString);
                }

                alterTableString = "ALTER TABLE destinations ADD COLUMN curbside_lon real";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTableString);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTableString);
                }
            }

            if (oldVersion <= 50 && newVersion >= 51) {

                // lat, lng and local_time are added as text because constructNote reads them with
                // getString.
                alterTable = "ALTER TABLE table_notes ADD COLUMN lat text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE table_notes ADD COLUMN lng text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                alterTable = "ALTER TABLE table_notes ADD COLUMN local_time text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }

                try {
                    // the column may already exist, in which case this fails
                    alterTable = "ALTER TABLE table_notes ADD COLUMN image_path text";

                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTable);
                    } else {
                        SQLiteInstrumentation.execSQL(db, alterTable);
                    }

                    Log.d(TAG, "ADD COLUMN image_path success");
                } catch (SQLException ex) {
                    if (ex != null)
                        Log.d(TAG, "ADD COLUMN image_path already exists");
                }

            }

            if (oldVersion <= 51 && newVersion >= 52) {
                alterTable = "ALTER TABLE destinations ADD COLUMN contact_id long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 52 && newVersion >= 53) {
                alterTable = "ALTER TABLE destinations ADD COLUMN dynamic_eta long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 53 && newVersion >= 54) {
                // dist_to_next gets an explicit NULL default, so existing rows read back as NULL
                // until a route is saved again.
                alterTable = "ALTER TABLE destinations ADD COLUMN dist_to_next real default null";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 54 && newVersion >= 55) { // adding new recent_destinations table
                // Same statement onCreate uses for recent_destinations.
                String CREATE_TABLE_RECENT_DESTINATIONS = "CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_RECENT_DESTINATIONS);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_RECENT_DESTINATIONS);
                }

            }

            if (oldVersion <= 55 && newVersion >= 56) { // adding 'is_signature' column to notes table
                // is_signature defaults to 0, so notes stored before this step read back as
                // non-signature notes.
                String alterNotesTable = "ALTER TABLE table_notes ADD COLUMN is_signature integer default 0 ";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }
            }

            if (oldVersion <= 56 && newVersion >= 57) { // adding 'stop_type' and further columns to destinations table
                String alterNotesTable = "ALTER TABLE destinations ADD COLUMN stop_type text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }
                
                alterNotesTable = "ALTER TABLE destinations ADD COLUMN order_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN invoice_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN reference_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN first_name text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN last_name text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN email text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN phone text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN customer_po text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN customer_group text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN pat long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN pdt long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }


                alterNotesTable = "ALTER TABLE destinations ADD COLUMN tws1 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN twe1 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN tws2 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN twe2 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterNotesTable);
                }
            }
            // The two geofence columns are added to routes with no guard around the ALTER
            // statements.
            if (oldVersion <= 57 && newVersion >= 58) // Add geofence_polygon_type, geofence_polygon_size columns to routes table
            {
                String alterRoutesTable = "ALTER TABLE routes ADD COLUMN geofence_polygon_type text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterRoutesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterRoutesTable);
                }
                alterRoutesTable = "ALTER TABLE routes ADD COLUMN geofence_polygon_size real default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterRoutesTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterRoutesTable);
                }
            }

            if (oldVersion <= 58 && newVersion >= 59) { // creating new temp_custom_data table
                // The table is created with timestamp, routename and name already present, so the
                // version 63 step finds those columns existing for files that came through here.
                String CREATE_TABLE_TEMP_CUSTOM_DATA = "CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_CUSTOM_DATA);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_TABLE_TEMP_CUSTOM_DATA);
                }
            }

            if (oldVersion <= 59 && newVersion >= 60) { // adding custom fields configuration to destinations table
                alterTable = "ALTER TABLE destinations ADD COLUMN custom_fields_config text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(db, alterTable);
                }
            }

            if (oldVersion <= 60 && newVersion >= 61) { // temp_activity table creation
                String CREATE_ACTIVITY_TABLE = "CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_ACTIVITY_TABLE);
                } else {
                    SQLiteInstrumentation.execSQL(db, CREATE_ACTIVITY_TABLE);
                }
            }

            // Every statement goes through executeAlterTableWithExceptionHandling, so columns that
            // already exist are skipped one at a time. For a file that came through the version 35
            // and 59 steps, both TABLE_TEMP_ADDRESSES additions and all three temp_custom_data
            // additions fail and are only logged.
            if (oldVersion <= 62 && newVersion >= 63) // adding 'routename' and 'name' columns into temp_custom_data, table notes and temp addresses, and 'timestamp' into temp_custom_data
            {
                executeAlterTableWithExceptionHandling(db,"ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN routename text");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN name text");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE temp_custom_data ADD COLUMN timestamp long default 0");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE temp_custom_data ADD COLUMN routename text");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE temp_custom_data ADD COLUMN name text");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE table_notes ADD COLUMN routename text");

                executeAlterTableWithExceptionHandling(db,"ALTER TABLE table_notes ADD COLUMN name text");
            }

            // Both columns go through the error-tolerant helper, since files created by the
            // version 37 step already have them.
            if (oldVersion <= 64 && newVersion >= 65) // adding 'accuracy' and 'altitude' columns into temp location table
            {
                alterTable = "ALTER TABLE TABLE_TEMP_LOCATION ADD COLUMN accuracy real";

                executeAlterTableWithExceptionHandling(db,alterTable);

                alterTable = "ALTER TABLE TABLE_TEMP_LOCATION ADD COLUMN altitude real";

                executeAlterTableWithExceptionHandling(db,alterTable);
            }
        }
    }
}
