package com.velteza.routeoptimizer.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Holds the local SQLite schema for routes, destinations, notes, contacts and the temp_ tables
 * that onUpgrade below brings forward.
 */
public class DBAdapter {
    public final String TAG = DBAdapter.class.getSimpleName();

    /**
     * Open helper whose onUpgrade migrates an existing database one schema version at a time.
     */
    private class DBHelper extends SQLiteOpenHelper {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DBAdapter", "Upgrading... ");
            Log.w(getClass().getCanonicalName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + "");

            // Existing rows take the column default. After this step every stored route reads
            // is_favorite = 1 and is_current = 0.
            if (oldVersion <= 8 && newVersion >= 9) // adding is_favorite to
            // routes and
            // is_current
            {
                Log.w(getClass().getCanonicalName(), "adding ISFAVORITE to 'routes'");

                String alter1 = "ALTER TABLE routes ADD COLUMN is_favorite integer default 1";
                // db is declared as SQLiteDatabase, so any non-null db takes the instrumentation
                // branch, which passes the statement through the New Relic wrapper. Every
                // statement in this method uses the same pattern.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

                String alter2 = "ALTER TABLE routes ADD COLUMN is_current integer default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }
            }

            // Existing directions rows read maneuver as null because the column has no default.
            if (oldVersion <= 9 && newVersion >= 10) // adding 'maneuver' to
            // directions table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding 'maneuver' to 'directions'");
                String alter1 = "ALTER TABLE directions ADD COLUMN maneuver text";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
            }

            if (oldVersion <= 10 && newVersion >= 11) // is_recent to destinations
            // table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding ISRECENT to 'destinations'");
                // Existing destinations read is_recent = 0.
                String alter1 = "ALTER TABLE destinations ADD COLUMN is_recent integer default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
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
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
            }

            if (oldVersion <= 22 && newVersion >= 23) // adding 'routetraveltime' to
            // 'routes' table
            {
                Log.w(getClass().getCanonicalName(),
                        "adding 'routetrveltime' to 'routes'");
                Log.i("DBAdapter", "Adding total travel time... ");

                // "long" is not a type keyword SQLite recognises. Its name matches none of the
                // affinity rules, so the column gets NUMERIC affinity. This also applies to the
                // other "long" columns in this method.
                String alter1 = "ALTER TABLE routes ADD COLUMN routetraveltime long default 0";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
            }

            // All four columns are added in one step. If any one of them fails, the transaction
            // undoes the others as well.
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
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter3);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter3);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter4);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter4);
                }
            }

            if (oldVersion <= 24 && newVersion >= 25) // creating new notes table
            {
                // IF NOT EXISTS makes this create a no-op when table_notes is already there, so
                // rerunning this step cannot fail on the table itself.
                String CREATE_TABLE_NOTES = "CREATE TABLE IF NOT EXISTS table_notes (id integer primary key autoincrement, server_id long, route_id text, address_id text, content text, activity_type text, upload_id text, uload_extension text, upload_url text, upload_type text, time_friendly text, timestamp integer default 0)";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_NOTES);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_NOTES);
                }

                if (oldVersion <= 26 && newVersion >= 27) { // adding additional columns to routes table
                    Log.i("DBAdapter", "Adding additional columns to routes table... ");

                    String alter4 = "ALTER TABLE routes ADD COLUMN position long default 0";

                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alter4);
                    } else {
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter4);
                    }
                }
            }

            if (oldVersion <= 28 && newVersion >= 29) // adding additional
            // columns to destinations table
            {
                // Existing destinations start with is_visited = 0 and is_shown = 0.
                String alter1 = "ALTER TABLE destinations ADD COLUMN is_visited integer default 0";
                String alter2 = "ALTER TABLE destinations ADD COLUMN is_shown integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }

            }

            // table_notes must already exist here. It is only ever created in step 25, which comes
            // earlier in the file, so an upgrade from 24 to 30 creates the table first and then
            // alters it.
            if (oldVersion <= 29 && newVersion >= 30) // adding 'title' column
            // to notes table
            {
                String alter1 = "ALTER TABLE table_notes ADD COLUMN title text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

            }

            if (oldVersion <= 31 && newVersion >= 32) // adding start and end time columns
            // to destinations and routes tables
            {
                // The start and end time columns have no default, so existing destinations and
                // routes read null for them, not 0.
                String alter1 = "ALTER TABLE destinations ADD COLUMN start_time long";
                String alter2 = "ALTER TABLE destinations ADD COLUMN end_time long";
                String alter3 = "ALTER TABLE routes ADD COLUMN start_time long";
                String alter4 = "ALTER TABLE routes ADD COLUMN end_time long";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter3);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter3);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter4);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter4);
                }

            }

            if (oldVersion <= 32 && newVersion >= 33) // adding new columns to routes table
            {
                // Existing routes read distance_walking as -1 rather than 0, while
                // routetraveltime_walking reads 0.
                String alter1 = "ALTER TABLE routes ADD COLUMN distance_walking  real default -1";
                String alter2 = "ALTER TABLE routes ADD COLUMN routetraveltime_walking long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }
            }

            if (oldVersion <= 33 && newVersion >= 34) // adding new columns to destinations table
            {
                // Existing destinations read DESTINATION_ID = 0. The temp tables created later use
                // the same column name.
                String alter1 = "ALTER TABLE destinations ADD COLUMN DESTINATION_ID  long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
            }

            if (oldVersion <= 34 && newVersion >= 35) // adding new table Temp addresses
            {
                // A plain CREATE TABLE throws if the table already exists, which would roll back
                // the whole upgrade. The table is created with operation, op_state, timestamp,
                // routename and name already included, and steps 50 and 63 add those same columns
                // again.
                String CREATE_TABLE_TEMP_ADDRESSES = "CREATE TABLE TABLE_TEMP_ADDRESSES (id integer primary key autoincrement, routeid text, DESTINATION_ID long, DEV_LAT real, DEV_LON real, DEV_SPEED real, operation integer default 0, op_state integer default 1, timestamp text, routename text, name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_ADDRESSES);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_TEMP_ADDRESSES);
                }

            }

            if (oldVersion <= 35 && newVersion >= 36) // adding new columns to routes table
            {
                // Existing routes read ROUTE_GOT_FROM_SERVER = 0.
                String alter1 = "ALTER TABLE routes ADD COLUMN ROUTE_GOT_FROM_SERVER  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }
            }

            if (oldVersion <= 36 && newVersion >= 37) // adding new table Temp location
            {
                // Created with accuracy and altitude already included, so step 65 re-adds columns
                // that exist whenever the upgrade starts at 36 or lower.
                String CREATE_TABLE_TEMP_LOCATION = "CREATE TABLE TABLE_TEMP_LOCATION (id integer primary key autoincrement, routeid text, DEV_LAT real, DEV_LON real, DEV_SPEED real, DEV_COURSE real, timestamp text not null, accuracy real, altitude real  )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_LOCATION);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_TEMP_LOCATION);
                }

            }

            if (oldVersion <= 37 && newVersion >= 38) // adding 'image path' column to notes table
            {
                String alter1 = "ALTER TABLE table_notes ADD COLUMN image_path text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

            }


            if (oldVersion <= 38 && newVersion >= 39) {
                // IF NOT EXISTS lets this statement pass when the table is already present. The
                // last three columns are the same ones step 46 adds, so an upgrade from 38 or
                // lower always leads to duplicate-column errors in that step.
                String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS table_contacts (id integer primary key autoincrement, server_id long, address_group text, address_alias text, address_first text, address_second text, first_name text, last_name text, email text, phone_number text, city text, state_id text, country_id text, zip text, DEV_LAT real, DEV_LON real, color text, included_in_routes text, last_visited_timestamp text, last_routed_timestamp text)";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_CONTACTS);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_CONTACTS);
                }

            }

            String alterTable;

            if (oldVersion <= 39 && newVersion >= 40)
            {
                alterTable = "ALTER TABLE routes ADD COLUMN is_optimized  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 40 && newVersion >= 41)
            {
                alterTable = "ALTER TABLE routes ADD COLUMN optimizationProblemID  text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 41 && newVersion >= 42) {
                alterTable = "ALTER TABLE routes ADD COLUMN is_linked  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            // Both columns read 0 on existing routes until they are written.
            if (oldVersion <= 42 && newVersion >= 43)
            {
                String alter1 = "ALTER TABLE routes ADD COLUMN route_date  long default 0";
                String alter2 = "ALTER TABLE routes ADD COLUMN route_timestamp  long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter1);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter1);
                }

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alter2);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alter2);
                }

            }

            if (oldVersion <= 43 && newVersion >= 44) {
                alterTable = "ALTER TABLE destinations ADD COLUMN is_departed  integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 44 && newVersion >= 45){
                // All seven columns are stored as text even where the names suggest numbers. The
                // loop stops at the first failing statement, and the transaction then rolls back
                // the columns already added.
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
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
                    }
                }
            }

            if (oldVersion <= 45 && newVersion >= 46){
                String[] alterTableArray = {
                        "ALTER TABLE table_contacts ADD COLUMN included_in_routes text",
                        "ALTER TABLE table_contacts ADD COLUMN last_visited_timestamp text",
                        "ALTER TABLE table_contacts ADD COLUMN last_routed_timestamp text"

                };

                // Each column gets its own try so that a duplicate column does not stop the
                // remaining ones. This matters because step 39 creates table_contacts with all
                // three columns already present. An upgrade from 38 to 46 therefore fails on each
                // of these ALTERs, and the failure is only logged.
                for (String alterTableString : alterTableArray) {
                    try {
                        if (!(db instanceof SQLiteDatabase)) {
                            db.execSQL(alterTableString);
                        } else {
                            SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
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
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 47 && newVersion >= 48) {
                alterTable = "ALTER TABLE destinations ADD COLUMN priority text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            // Seven routes columns are added in this step. The flag columns read 0 on existing
            // routes, and the text columns read null.
            if (oldVersion <= 48 && newVersion >= 49) {
                alterTable = "ALTER TABLE routes ADD COLUMN is_round_trip integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN lock_last integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN travel_mode text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN optimize text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN avoid text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN distance_unit text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE routes ADD COLUMN disable_optimization integer default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            // Only the TABLE_TEMP_ADDRESSES columns are guarded. If either curbside column already
            // exists on destinations, the exception propagates and the whole upgrade rolls back.
            if (oldVersion <= 49 && newVersion >= 50)
            {
                String alterTableString = "ALTER TABLE TABLE_TEMP_ADDRESSES ADD COLUMN operation integer default 0";

                // Step 35 creates TABLE_TEMP_ADDRESSES with operation, op_state and timestamp
                // already in place. An upgrade that starts at 34 or lower therefore hits a
                // duplicate column here, which is why these three statements are wrapped while the
                // curbside columns below are not.
                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTableString);
                    } else {
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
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
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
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
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
                    }

                }catch (SQLException ex)
                {
                    Log.d(TAG,"ADD COLUMN  timestamp already exists");
                }

                alterTableString = "ALTER TABLE destinations ADD COLUMN curbside_lat real";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTableString);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
                }

                alterTableString = "ALTER TABLE destinations ADD COLUMN curbside_lon real";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTableString);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTableString);
                }
            }

            if (oldVersion <= 50 && newVersion >= 51) {

                alterTable = "ALTER TABLE table_notes ADD COLUMN lat text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE table_notes ADD COLUMN lng text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                alterTable = "ALTER TABLE table_notes ADD COLUMN local_time text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }

                // Step 38 already adds image_path, so any upgrade from 37 or lower through to 51
                // or higher reaches this statement with the column present and takes the catch
                // branch.
                try {
                    // the column may already exist, in which case this fails
                    alterTable = "ALTER TABLE table_notes ADD COLUMN image_path text";

                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(alterTable);
                    } else {
                        SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                    }

                    Log.d(TAG, "ADD COLUMN image_path success");
                } catch (SQLException ex) {
                    if (ex != null)
                        Log.d(TAG, "ADD COLUMN image_path already exists");
                }

            }

            // Existing destinations read contact_id = 0, which matches the default on
            // recent_destinations.contact_id in step 55.
            if (oldVersion <= 51 && newVersion >= 52) {
                alterTable = "ALTER TABLE destinations ADD COLUMN contact_id long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            // Existing destinations read dynamic_eta = 0.
            if (oldVersion <= 52 && newVersion >= 53) {
                alterTable = "ALTER TABLE destinations ADD COLUMN dynamic_eta long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 53 && newVersion >= 54) {
                // Existing rows read dist_to_next as null, not 0, unlike the other numeric columns
                // added to destinations.
                alterTable = "ALTER TABLE destinations ADD COLUMN dist_to_next real default null";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 54 && newVersion >= 55) { // adding new recent_destinations table
                // A plain CREATE TABLE throws if recent_destinations already exists. The columns
                // name, latitude and longtitude are not null, so every insert must supply them.
                String CREATE_TABLE_RECENT_DESTINATIONS = "CREATE TABLE recent_destinations (id integer primary key autoincrement, name text not null, alias text, latitude real not null,longtitude real not null, DESTINATION_ID long default 0, curbside_lat real, curbside_lon real, contact_id long default 0  )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_RECENT_DESTINATIONS);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_RECENT_DESTINATIONS);
                }

            }

            if (oldVersion <= 55 && newVersion >= 56) { // adding 'is_signature' column to notes table
                // The trailing space in the statement is ignored by SQLite. Existing notes read
                // is_signature = 0.
                String alterNotesTable = "ALTER TABLE table_notes ADD COLUMN is_signature integer default 0 ";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }
            }

            // The four time-window columns tws1, twe1, tws2 and twe2 and the pat and pdt columns
            // all read 0 on existing rows. The text columns read null.
            if (oldVersion <= 56 && newVersion >= 57) { // adding 'stop_type' and further columns to destinations table
                String alterNotesTable = "ALTER TABLE destinations ADD COLUMN stop_type text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }
                
                alterNotesTable = "ALTER TABLE destinations ADD COLUMN order_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN invoice_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN reference_no text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN first_name text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN last_name text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN email text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN phone text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN customer_po text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN customer_group text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN pat long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN pdt long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }


                alterNotesTable = "ALTER TABLE destinations ADD COLUMN tws1 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN twe1 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN tws2 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }

                alterNotesTable = "ALTER TABLE destinations ADD COLUMN twe2 long default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterNotesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterNotesTable);
                }
            }
            if (oldVersion <= 57 && newVersion >= 58) // Add geofence_polygon_type, geofence_polygon_size columns to routes table
            {
                // geofence_polygon_type reads null on existing routes, and geofence_polygon_size
                // below reads 0.
                String alterRoutesTable = "ALTER TABLE routes ADD COLUMN geofence_polygon_type text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterRoutesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterRoutesTable);
                }
                alterRoutesTable = "ALTER TABLE routes ADD COLUMN geofence_polygon_size real default 0";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterRoutesTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterRoutesTable);
                }
            }

            if (oldVersion <= 58 && newVersion >= 59) { // creating new temp_custom_data table
                // timestamp is created here as text not null. Step 63 later adds a column of the
                // same name with a different type, and that statement can only fail as a
                // duplicate.
                String CREATE_TABLE_TEMP_CUSTOM_DATA = "CREATE TABLE temp_custom_data (id integer primary key autoincrement, routeid text, DESTINATION_ID long, custom_fields text, timestamp text not null, routename text, name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_TABLE_TEMP_CUSTOM_DATA);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_TABLE_TEMP_CUSTOM_DATA);
                }
            }

            if (oldVersion <= 59 && newVersion >= 60) { // adding custom fields configuration to destinations table
                // Existing destinations read custom_fields_config as null.
                alterTable = "ALTER TABLE destinations ADD COLUMN custom_fields_config text";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(alterTable);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), alterTable);
                }
            }

            if (oldVersion <= 60 && newVersion >= 61) { // temp_activity table creation
                // A plain CREATE TABLE throws if temp_activity already exists, which would roll
                // back every step of this upgrade.
                String CREATE_ACTIVITY_TABLE = "CREATE TABLE temp_activity (id integer primary key autoincrement, routeid text, activity_time long, DESTINATION_ID long, activity_id text, activity_type text, activity_message text, member_id long, member_first_name text, member_last_name text )";

                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(CREATE_ACTIVITY_TABLE);
                } else {
                    SQLiteInstrumentation.execSQL(((SQLiteDatabase) db), CREATE_ACTIVITY_TABLE);
                }
            }

            // Most of these columns are already part of the CREATE statements in steps 35 and 59,
            // so each ALTER goes through the helper rather than a bare execSQL, which would throw
            // on a duplicate.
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

            // Step 37 creates TABLE_TEMP_LOCATION with both of these columns, so for upgrades
            // starting at 36 or lower they already exist.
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
