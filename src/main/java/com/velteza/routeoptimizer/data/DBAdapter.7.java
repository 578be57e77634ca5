package com.velteza.routeoptimizer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.velteza.routeoptimizer.lib.service.requestdata.AddCustomActivityRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and counts rows in the app's local SQLite file. Each query method opens the handle itself
 * before it runs.
 */
public class DBAdapter {

    private SQLiteDatabase db;

    /**
     * Maps the current row of a temp_activity cursor into a request object. The caller positions
     * the cursor and closes it. The cursor must project id, routeid, activity_time, activity_type
     * and activity_message, named exactly as in the temp_activity definition.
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
     * True when at least one of the four counted tables has a row. Notes count only when their
     * server_id is -1. Each count opens and closes the handle on its own, so one call makes four
     * open/close cycles.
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
     * Counts every row of TABLE_TEMP_ADDRESSES, whatever its op_state or operation value.
     */
    private int getNumberOfPendingVisitedDepartedData() {
        int ret = 0;
        openRead();

        String sql = "SELECT COUNT(*) FROM TABLE_TEMP_ADDRESSES";

        Cursor c = null;

        // db is declared as SQLiteDatabase, so the instanceof test passes for every non-null
        // handle and the SQLiteInstrumentation call is the branch that runs. The plain call is
        // reached only when db is null. The same test appears in every query here and in onCreate.
        if(!(db instanceof SQLiteDatabase)){

            c =  db.rawQuery(sql, null);

        }else{

            c =  SQLiteInstrumentation.rawQuery((SQLiteDatabase) db,
                    sql, null);

        }

        // COUNT(*) yields exactly one row even for an empty table. The moveToFirst guard keeps ret
        // at 0 if no row comes back.
        if (c != null) {
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        }
        // The cursor is closed before close() releases the handle, so nothing reads from it after
        // the database is closed.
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

            c =  SQLiteInstrumentation.rawQuery((SQLiteDatabase) db,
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

            // Only server_id is projected because just the row count is used. getCount walks the
            // whole result to get it.
            cursor =  db.query("table_notes", new String[] {
                            "server_id" },
                    "server_id=-1", null, null, null, null);

        }else{

            cursor =  SQLiteInstrumentation.query((SQLiteDatabase) db, "table_notes", new String[] {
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

            c =  SQLiteInstrumentation.rawQuery((SQLiteDatabase) db,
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

    public List<PendingDataItem> getPendingDataList() {

        // Items keep this order: activities, marked addresses, custom-data edits, then notes.
        // Nothing sorts them afterwards, so callers see them grouped by kind, not by time.
        List<PendingDataItem> pendingDataItemList = new ArrayList<PendingDataItem>();
        List<PendingDataItem> myList;

        myList = getPendingActivityRequestDataList();
        List<PendingDataItem> myList2 = getPendingMarkAddressList();
        List<PendingDataItem> myList3 = getPendingEditCustomDataRequestDataList();
        List<PendingDataItem> myList4 = getPendingNotes();

        pendingDataItemList.addAll(myList);
        pendingDataItemList.addAll(myList2);
        pendingDataItemList.addAll(myList3);
        pendingDataItemList.addAll(myList4);

        return pendingDataItemList;
    }

    public String getDestinationNameById(String destinationId) {

        openRead();

        Cursor cursor = null;

        if(!(db instanceof SQLiteDatabase)){

            // DESTINATION_ID is declared "long", which gives the column NUMERIC affinity in
            // SQLite. A bound text id such as "1234" is therefore converted and matches the stored
            // integer 1234. A null destinationId becomes the text "null" through String.valueOf
            // and matches no row.
            cursor = db.query("destinations",
                    new String[]{"DESTINATION_ID",
                            "name"}, "DESTINATION_ID=?", new String[]{String.valueOf(destinationId)}, null, null, null);

        }else{

            cursor = SQLiteInstrumentation.query((SQLiteDatabase)db,
                    "destinations",
                    new String[]{"DESTINATION_ID",
                            "name"}, "DESTINATION_ID=?", new String[]{String.valueOf(destinationId)}, null, null, null);

        }

        String destinationName = null;

        if(cursor!=null) {
            // Only the first matching row is read. With no match, or a null cursor, the method
            // returns null.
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

    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // Version 65 is compared with the version stored in an existing file when it is
            // opened. An existing file at a lower version goes through the upgrade callback, never
            // through onCreate.
            super(context, "velteza.db", null, 65);
            Log.i("DBAdapter", "Constructor initialized...");
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            Log.i("DBAdapter", "Creating all DB... ");

            // onCreate runs once, when the database file does not exist yet, inside the
            // transaction SQLiteOpenHelper opens for it. Table definitions edited here therefore
            // reach only fresh installs.
            if(!(_db instanceof SQLiteDatabase)){
                // Queries elsewhere must use the column names exactly as declared here, including
                // longtitude and DESTINATION_ID.
                _db.execSQL("CREATE TABLE destinations (id integer primary key autoincrement, routeuid integer default -1,name text not null, alias text, latitude real not null,longtitude real not null, is_recent integer default 0, timestamp integer default 0, is_visited integer default 0, is_departed integer default 0, is_shown integer default 0, start_time long default 0, DESTINATION_ID long default 0, end_time long default 0, sequence text, weight text, cost text, revenue text, cube text, pieces text, time text, priority text, custom_fields text, curbside_lat real, curbside_lon real, contact_id long default 0, dynamic_eta long default 0, dist_to_next real, stop_type text, order_no text, invoice_no text, reference_no text, first_name text, last_name text, email text, phone text, customer_po text, customer_group text, pat long default 0, pdt long default 0, tws1 long default 0, twe1 long default 0, tws2 long default 0, twe2 long default 0, custom_fields_config text  )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE destinations (id integer primary key autoincrement, routeuid integer default -1,name text not null, alias text, latitude real not null,longtitude real not null, is_recent integer default 0, timestamp integer default 0, is_visited integer default 0, is_departed integer default 0, is_shown integer default 0, start_time long default 0, DESTINATION_ID long default 0, end_time long default 0, sequence text, weight text, cost text, revenue text, cube text, pieces text, time text, priority text, custom_fields text, curbside_lat real, curbside_lon real, contact_id long default 0, dynamic_eta long default 0, dist_to_next real, stop_type text, order_no text, invoice_no text, reference_no text, first_name text, last_name text, email text, phone text, customer_po text, customer_group text, pat long default 0, pdt long default 0, tws1 long default 0, twe1 long default 0, tws2 long default 0, twe2 long default 0, custom_fields_config text  )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE routes (id integer primary key autoincrement, routeid text, routename text, distance real default -1, is_favorite integer default 1, is_current integer default 0, routetraveltime long default 0 ,position long default 0, start_time long default 0, end_time long default 0, route_timestamp long default 0, route_date long default 0, distance_walking real default -1, routetraveltime_walking long default 0, ROUTE_GOT_FROM_SERVER integer default 0, optimizationProblemID text, is_linked integer default 0, is_optimized integer default 0, is_round_trip integer default 0, lock_last integer default 0, travel_mode text, optimize text, avoid text, distance_unit text, disable_optimization integer default 0, geofence_polygon_type text, geofence_polygon_size real default 0 )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE routes (id integer primary key autoincrement, routeid text, routename text, distance real default -1, is_favorite integer default 1, is_current integer default 0, routetraveltime long default 0 ,position long default 0, start_time long default 0, end_time long default 0, route_timestamp long default 0, route_date long default 0, distance_walking real default -1, routetraveltime_walking long default 0, ROUTE_GOT_FROM_SERVER integer default 0, optimizationProblemID text, is_linked integer default 0, is_optimized integer default 0, is_round_trip integer default 0, lock_last integer default 0, travel_mode text, optimize text, avoid text, distance_unit text, disable_optimization integer default 0, geofence_polygon_type text, geofence_polygon_size real default 0 )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE directions (id integer primary key autoincrement, routeuid integer default -1,name text not null, distance real not null,distance_km real not null,type integer default 0,maneuver text, is_title integer default 0, travel_name text, travel_time real default 0, travel_distance real default 0 )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE directions (id integer primary key autoincrement, routeuid integer default -1,name text not null, distance real not null,distance_km real not null,type integer default 0,maneuver text, is_title integer default 0, travel_name text, travel_time real default 0, travel_distance real default 0 )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE paths (id integer primary key autoincrement, routeuid integer default -1,latitude real not null,longtitude real not null )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE paths (id integer primary key autoincrement, routeuid integer default -1,latitude real not null,longtitude real not null )");
            }
            if(!(_db instanceof SQLiteDatabase)){
                // server_id has no default, so a note inserted without one holds NULL. The
                // pending-notes count matches server_id=-1 and does not include such a note.
                _db.execSQL("CREATE TABLE table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, title text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, lat text, lng text, local_time text, image_path text, timestamp integer default 0, is_signature integer default 0, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, title text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, lat text, lng text, local_time text, image_path text, timestamp integer default 0, is_signature integer default 0, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                // Only table_contacts uses IF NOT EXISTS. Every other CREATE TABLE here fails if
                // its table already exists, which holds only because onCreate runs on a new file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )");
            }


            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )");
            }

            if(!(_db instanceof SQLiteDatabase)){
                _db.execSQL("CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )");
            }else{
                SQLiteInstrumentation.execSQL((SQLiteDatabase) _db, "CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )");
            }

        }

    }
}
