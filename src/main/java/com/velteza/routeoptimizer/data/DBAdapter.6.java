package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import com.velteza.routeoptimizer.lib.service.requestdata.AddCustomActivityRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditCustomDataRequestData;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods call openRead or openWrite before touching db, and most call close afterwards. Address
 * book data lives in table_contacts. Pending uploads live in temp_custom_data, temp_activity,
 * TABLE_TEMP_ADDRESSES and table_notes.
 */
public class DBAdapter {

	private SQLiteDatabase db;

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
        // moveToFirst is false for an empty result. In that case count stays 0 and the table is
        // reported as empty.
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
        // Returns null when no row has this id, so callers must handle a missing contact.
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
            // This table has two ids: server_id fills the contact's id, while the local row key
            // "id" fills tableId at setTableId. Lookups and updates here use tableId.
            contact.setId(cursor.getLong(cursor.getColumnIndex("server_id")));
            contact.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
            // Coordinates are stored in DEV_LAT and DEV_LON as doubles, the same columns that
            // updateAddressBookContact writes.
            contact.setLat(cursor.getDouble(cursor.getColumnIndex("DEV_LAT")));
            contact.setLng(cursor.getDouble(cursor.getColumnIndex("DEV_LON")));
            contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
            contact.setStateId(cursor.getString(cursor.getColumnIndex("state_id")));
            contact.setTableId(cursor.getLong(cursor.getColumnIndex("id")));
            contact.setZip(cursor.getString(cursor.getColumnIndex("zip")));
            // The in-route count and both timestamps are stored and read back as strings, not
            // numbers.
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
	    // A null contact is ignored and the database is never opened.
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
        // The update only commits because setTransactionSuccessful runs before endTransaction.
        // Ending the transaction without it rolls the update back.
        db.beginTransaction();
        // The row is chosen by the local tableId. server_id is only rewritten as a column, so a
        // contact without a matching local row changes nothing.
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
        // A null where clause deletes every row in the table.
        db.delete("table_contacts", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        close();
	}
	
	// END OF API METHODS FOR ADDRESS BOOK
	
	public void setRouteOptimized(boolean optimized, long routefk) {
		openWrite();
		ContentValues cv = new ContentValues();
		// The flag is stored as the integer 1 or 0.
		cv.put("is_optimized", (optimized?1:0));
		db.update("routes", cv, "id" + "=" + routefk, null);
		close();
	}
	
	public void removeAllDestinations(long fkroute) {
		openWrite();
		// Removes every destination whose routeuid equals fkroute, meaning all stops of that
		// route.
		db.delete("destinations", "routeuid" + "=" + fkroute, null);
		close();
	}
	
	/**
	 * The cursor must already be positioned on a row that has an "id" column.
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
	    // -1 is returned when no destination row matches. If several rows match, only the first
	    // one returned is used.
	    int localAddressId = -1;
	    openRead();
        String whereClause = "DESTINATION_ID=?";
        // String.valueOf on a null id produces the text "null", which is bound instead of SQL
        // NULL.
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
        // The save time, not a value from the request, is stored here. It comes back as the
        // request's local device time when the row is read by
        // getEditCustomDataRequestDataFromCursor.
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

        // The last argument is the LIMIT clause. With no ORDER BY, "first" means whichever row
        // SQLite returns first, not necessarily the oldest saved request.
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
            // A new cursor starts before the first row, so moveToNext visits every row. An empty
            // table gives an empty list.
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
        // The local row id is kept in the request so that the row can later be removed with
        // removeTemporaryCustomDataById.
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
        // The id is passed as text because selection arguments are strings.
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
        // Each counter opens and closes the database on its own and runs a full query. A single
        // pending row in any of the three tables makes the result true.
        int pendingDataRowCount = pendingMarkAsVisitedRowCount + pendingCustomDataRowCount + pendingNotesRowCount;
        return pendingDataRowCount > 0;
    }

    /**
     * The method retrieves the number of pending "mark as visited" data.
     * @param addressID the ID of the address to be checked for existence of temporary "mark as visited" data
     * @return the number of pending "mark as visited" data rows corresponding to an address.
     */
    private int getNumberOfPendingMarkAsVisitedData(String addressID) {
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
        openRead();
        // The -1 is compared as a literal in the SQL, so only notes whose server_id is exactly -1
        // count as pending for this address.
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

    public AddCustomActivityRequestData getFirstTemporaryActivity(){
        openRead();

        // LIMIT 1 with no ORDER BY, so the row returned is whichever SQLite yields first.
        Cursor cursor = db.query("temp_activity", null, null, null, null, null, null, "1");
        AddCustomActivityRequestData requestData = null;
        if (cursor != null && cursor.moveToFirst()) {
            // The row id is read as an int and widened to long before it is stored as the table
            // id.
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            // Columns are read by name, so this depends on the column names used in
            // saveCustomActivityToTempTable.
            final String c_routeId = cursor.getString(cursor.getColumnIndex("routeid"));
            final long c_activityTimestamp = cursor.getLong(cursor.getColumnIndex("activity_time"));
            final String c_activityType = cursor.getString(cursor.getColumnIndex("activity_type"));
            final String c_userMessage = cursor.getString(cursor.getColumnIndex("activity_message"));

            // The stored activity_time is in seconds, so it is multiplied by 1000 to get
            // milliseconds for the formatter; for example 1500 seconds becomes 1,500,000 ms. The
            // formatted text is kept alongside the raw seconds value.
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
            // Rows for which getPendingActivityRequestDataFromCursor returns null are skipped
            // rather than added to the list.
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

}
