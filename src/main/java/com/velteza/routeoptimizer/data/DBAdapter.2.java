package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.lib.service.requestdata.MarkDestinationRequestData;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {

    private SQLiteDatabase db;
    public final String TAG = DBAdapter.class.getSimpleName();

    /**
     * Returns destination id to completion flag for the rows whose operation equals
     * operationState. Rows are read in ascending id, so if a destination appears more than once,
     * the row with the highest id wins the map entry.
     */
    private Map<Long, Boolean> getTempAddressStates(int operationState) {
        openRead();

        SQLiteDatabase database = this.db;
        String where = "operation" + "=" + operationState;
        Cursor cur;
        // db is declared as SQLiteDatabase, so this test fails only when db is null. Every open
        // handle goes through SQLiteInstrumentation, which records the call for New Relic and then
        // runs the same query.
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, where, null, null, null, "id" + " ASC");
        } else {
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, "TABLE_TEMP_ADDRESSES", null, where, null,
                    null, null, "id" + " ASC");
        }

        Map<Long, Boolean> addressStateMap = new HashMap<>();
        if (cur != null) {
            while (cur.moveToNext()) {
                // operation state 0/1 maps to false/true
                long destinationID = cur.getLong(cur.getColumnIndex("DESTINATION_ID"));
                int operationState2 = cur.getInt(cur.getColumnIndex("op_state"));
                // Any positive op_state counts as true, not only 1.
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

        // No sort order is given, so which row comes first is left to SQLite. Returns null when
        // the table is empty. The database is closed only when a row was found.
        openRead();
        SQLiteDatabase database = this.db;
        Cursor cur;
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, null, null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, "TABLE_TEMP_ADDRESSES", null, null, null,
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

    /**
     * Reads the row the cursor is already positioned on and does not move the cursor. Only one of
     * visited or departed is set, and the other keeps the value the new object starts with.
     */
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
     * Returns every temp address row in the order SQLite yields them. The list is empty when the
     * table has no rows.
     */
    public List<PendingDataItem> getPendingMarkAddressList() {
        List<PendingDataItem> markDestinationRequestDataList = new ArrayList<>();
        openRead();
        SQLiteDatabase database = this.db;
        Cursor cur;
        if (!(database instanceof SQLiteDatabase)) {
            cur = database.query("TABLE_TEMP_ADDRESSES", null, null, null, null, null, null);
        } else {
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, "TABLE_TEMP_ADDRESSES", null, null, null,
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
     * createInstance runs before getInstance on every call, so the manager exists before it is
     * read. Returns null when there is no current fix. Calls are serialized on this adapter.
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

    public void removeTempAddressByID(long idOfTempAddress) {

        openRead();

        final String KEY_ID = "id = ?";

        SQLiteDatabase database = this.db;
        String table = "TABLE_TEMP_ADDRESSES";
        String whereClause = KEY_ID;
        // The id is passed as a bound argument in decimal text; for example, 42 becomes "42".
        // Deleting an id that is not present changes nothing.
        String[] whereArgs = new String[]{"" + idOfTempAddress};

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, whereClause, whereArgs);
        } else {
            SQLiteInstrumentation.delete((SQLiteDatabase) database, table, whereClause, whereArgs);
        }

        close();
    }

    //Marking addresses End


    // Start of notes related code
    public void addNote(Note note) {

        // Inserts a new row on every call without checking for an existing one, so adding the same
        // note twice stores it twice. A server_id of -1 marks a note that exists only locally.
        openWrite();

        ContentValues cv = new ContentValues();

        cv.put("server_id", note.getId());
        cv.put("route_id", note.getRouteId());
        cv.put("address_id", note.getAddressId());
        cv.put("title", note.getTitle());
        cv.put("content", note.getTextContent());
        cv.put("activity_type", note.getActivityType());
        cv.put("timestamp", note.getTimeAdded());
        cv.put("time_friendly", note.getTimeAddedFriendly());
        cv.put("upload_id", note.getUploadId());
        // The column name "uload_extension" must match the one constructNote and getNoteById read.
        // Changing the spelling on one side only breaks the round trip.
        cv.put("uload_extension", note.getUploadExtension());
        cv.put("upload_type", note.getUploadType());
        cv.put("upload_url", note.getUploadUrl());
        cv.put("lat", note.getDeviceLatitude());
        cv.put("lng", note.getDeviceLongitude());
        cv.put("local_time", note.getDeviceLocalTime());
        cv.put("image_path", note.getFileUrl());
        // Stored as 1 or 0, and read back with "== 1" in constructNote.
        cv.put("is_signature", note.isSignatureNote() ? 1 : 0);
        cv.put("routename", note.getRouteName());
        cv.put("name", note.getDestinationName());

        SQLiteDatabase database = db;
        String table = "table_notes";
        ContentValues values = cv;

        if (!(database instanceof SQLiteDatabase)) {
            database.insert(table, null, values);
        } else {
            SQLiteInstrumentation.insert((SQLiteDatabase) database, table, null, values);
        }

        close();
    }

    public void deleteNote(long noteId) {

        openWrite();

        SQLiteDatabase database = db;
        String table = "table_notes";
        String where = "id" + "=" + noteId;
        String[] whereArgs = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, where, whereArgs);
        } else {
            SQLiteInstrumentation.delete((SQLiteDatabase) database, table, where, whereArgs);
        }

        close();
    }

    public void addNoteList(ArrayList<Note> noteList, boolean shouldDeleteOldNotes) {

        // A null or empty list returns before anything is deleted, so shouldDeleteOldNotes has no
        // effect in that case.
        if (noteList == null || noteList.size() <= 0) {
            return;
        }

        // Removes every note already synced with the server; local-only notes are kept
        if (shouldDeleteOldNotes) {
            openWrite();

            SQLiteDatabase database = db;
            String table = "table_notes";
            final String KEY_SERVER_ID = "server_id";
            // The -1 becomes part of the text, giving "server_id!=-1". Rows whose server_id is
            // NULL are also kept, since a comparison with NULL is never true in SQL.
            String where = KEY_SERVER_ID + "!=" + -1;
            String[] whereArgs = null;

            if (!(database instanceof SQLiteDatabase)) {
                database.delete(table, where, whereArgs);
            } else {
                SQLiteInstrumentation.delete((SQLiteDatabase) database, table, where, whereArgs);
            }

            close();
        }

        // Each addNote opens and closes the database on its own, and the inserts share no
        // transaction. If one fails partway, the old synced notes are already gone and only the
        // earlier new notes are stored.
        for (int i = 0; i < noteList.size(); i++) {
            addNote(noteList.get(i));
        }
    }

    // number of all notes
    private int getNumberOfNotes(String routeId, long addressId) {
        int result = 0;
        openRead();

        // Because of LIKE, the characters % and _ in routeId act as wildcards, and ASCII letters
        // match regardless of case. A null routeId becomes the text "null" through String.valueOf.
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
            cur = SQLiteInstrumentation.rawQuery((SQLiteDatabase) database, selectQuery, selectionArgs);
        }

        if (cur != null) {
            // COUNT(*) always returns exactly one row, so result stays 0 only when no cursor came
            // back.
            if (cur.moveToFirst()) {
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
     * Returns the newest notes first by local_time, using the same route and address matching as
     * getNumberOfNotes.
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
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, table, columns, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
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
     * Returns notes that were never given a server id, marked by server_id -1. Once
     * changeNoteServerId sets a real id, the note drops out of this set.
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
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, table, columns, selection, selectionArgs,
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
     * Only the image_path column is fetched. Notes with no file contribute a null entry to the
     * list.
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
                cur = SQLiteInstrumentation.query((SQLiteDatabase) database, table, columns, selection, selectionArgs,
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
     * Selects the same rows as getTempNotes, but returns them as PendingDataItem.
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
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, table, null, selection, selectionArgs,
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
     * Columns up to upload_url use getColumnIndexOrThrow, so a missing column among them throws
     * IllegalArgumentException. The later columns use getColumnIndex, which returns -1 when the
     * column is absent.
     */
    private Note constructNote(Cursor cur) {
        Note note = new Note();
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
        note.setDestinationName(cur.getString(cur.getColumnIndex("name")));
        note.setRouteName(cur.getString(cur.getColumnIndex("routename")));
        return note;
    }

    /**
     * Returns null when no row has this id. Unlike constructNote, is_signature is not read here,
     * so the returned note keeps the signature flag a new Note starts with.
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
            cur = SQLiteInstrumentation.query((SQLiteDatabase) database, table, columns, selection, selectionArgs,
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
            note.setRouteName(cur.getString(cur.getColumnIndex("routename")));
            note.setDestinationName(cur.getString(cur.getColumnIndex("name")));
            cur.close();
            close();
        }

        return note;
    }

    /**
     * After this update, a newServerId other than -1 removes the note from the local-only set. It
     * then becomes subject to the bulk delete in addNoteList.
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
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

    //End of notes related code

    public void deleteRecentDestinationWithId(long idToRemove) {
        // Deleting an id that is not present changes nothing.
        openWrite();

        SQLiteDatabase database = db;
        String table = "recent_destinations";
        String where = "id" + "=" + idToRemove;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.delete(table, where, whereArgs);
        } else {
            SQLiteInstrumentation.delete((SQLiteDatabase) database, table, where, whereArgs);
        }

        close();
    }

    public void deletePathWithId(long idToRemove) {
        openWrite();

        SQLiteDatabase database = db;
        String table = "paths";
        // Matches on routeuid rather than id, so every path row of that route is removed. The
        // logged count is 0 when none matched.
        String where = "routeuid" + "=" + idToRemove;
        String whereArgs[] = null;

        int count;
        if (!(database instanceof SQLiteDatabase)) {
            count = database.delete(table, where, whereArgs);
        } else {
            count = SQLiteInstrumentation.delete((SQLiteDatabase) database, table, where, whereArgs);
        }

        Log.v(TAG, " deleted : " + count + " id :" + idToRemove);

        close();
    }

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
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

    public void updateRouteTimeAndDistance(long routeId, double distance, long time) {

        openWrite();

        ContentValues cv = new ContentValues();

        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
        // When the key was never saved, the default 0 applies and the driving columns are written.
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
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

    public void updateRouteStartDateTime(Route route) {

        openWrite();

        ContentValues cv = new ContentValues();
        cv.put("start_time", route.getTimeStart());
        cv.put("route_date", route.getDateStart());

        SQLiteDatabase database = db;
        String table = "routes";
        // Matches the routes row by its id column, using the value from getTableId.
        String where = "id" + "=" + route.getTableId();
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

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
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

    public void updateRouteTimestamp(long routeId, Long timestampInSeconds) {

        openWrite();

        ContentValues cv = new ContentValues();

        // A null timestampInSeconds is stored as SQL NULL.
        cv.put("route_timestamp", timestampInSeconds);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }

    public void updateRouteDistance(long routeId, double distance) {

        openWrite();

        ContentValues cv = new ContentValues();

        // Always writes the driving distance column, whatever the travel mode, unlike
        // updateRouteTimeAndDistance.
        cv.put("distance", distance);

        SQLiteDatabase database = db;
        String table = "routes";
        String where = "id" + "=" + routeId;
        String whereArgs[] = null;

        if (!(database instanceof SQLiteDatabase)) {
            database.update(table, cv, where, whereArgs);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) database, table, cv, where, whereArgs);
        }

        close();
    }



}
