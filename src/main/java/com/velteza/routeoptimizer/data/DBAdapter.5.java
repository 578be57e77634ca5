package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.velteza.routeoptimizer.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for routes, their destinations and path points, and the address book contacts. Each
 * public method opens the database, does its work and closes it again, except the methods that
 * return a live Cursor.
 */
public class DBAdapter {
	
    public final String TAG = DBAdapter.class.getSimpleName();
	private SQLiteDatabase db;
	
	/**
	 * Inserts every point in one transaction. Parameter 1 is never bound, so the first column of
	 * each row receives NULL. Parameters 2 to 4 are overwritten on every pass, so no value carries
	 * over from the previous point.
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
		    // If any insert throws, this line is skipped and endTransaction below rolls back every
		    // point of this call. The exception is only printed, so the caller is not told.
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
	 * The returned cursor is still open and the database is left open. The caller must close the
	 * cursor.
	 */
	public Cursor getCursorWithPath(long routeUid)
	{
		String query = " SELECT * FROM paths WHERE routeuid="+routeUid + ";";
		openRead();
		return db.rawQuery(query, null);
	}
	
	/**
	 * Returns 0 when the count row cannot be read.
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
	
	public void deleteAddressesByRoute(long routeUid)
	{
		openWrite();
		String selectQuery = "routeuid="+routeUid;		
		db.delete("destinations", selectQuery, null);
		close();
	}	
	
	/**
	 * Rows in routes are matched by the local table id, not by the route id stored here.
	 */
	public void updateRouteID(String routeID,long routeUid)
	{
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("routeid", routeID);		      
	    db.update("routes", values,"id="+routeUid, null);
	    
	    close();
	}
	
	public void updateProblemID(String problemID,long routeUid)
	{
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("optimizationProblemID", problemID);		      
	    db.update("routes", values,"id="+routeUid, null);
	    
	    close();
	}

    public void updateRouteLinking(boolean isLinked,long routeUid)
    {
        openWrite();
        ContentValues values = new ContentValues();
        values.put("is_linked", (isLinked) ? 1 : 0);
        db.update("routes", values,"id="+routeUid, null);

        close();
    }
	
	/**
	 * Resets the route to an unoptimized state: distance and travel time for both modes drop to 0
	 * and is_optimized to 0. Its directions, path points and destinations are then rebuilt.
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
		
	    // The row update comes first. The destinations are then deleted and written again from
	    // route.getAddresses(), so the table ends up matching the in-memory list.
	    deleteDirections(route.getTableId());
		deletePathWithId(route.getTableId());
	    deleteAddressesByRoute(route.getTableId());
	    addAddressesToRoute(route.getTableId(), route.getAddresses());
	}

	
	/**
	 * Writes all addresses in one transaction. Null entries are skipped. An empty list commits
	 * nothing.
	 */
	public void addAddressesToRoute(long routeUid,
			List<Address> addressList) {
		
		
		db.beginTransaction();
		ContentValues values = new ContentValues();
		for (int s = 0; s < addressList.size(); s++) {
			Address destination = addressList.get(s);

			if (destination != null) {

				// A fresh ContentValues for each row keeps columns from the previous address out
				// of this insert.
				values = new ContentValues();
				values.put("routeuid", routeUid);
				// Concatenating with "" stores a null name as the text "null".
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
	
	public void removeFromFavoriteAllRoutes()
	{
		openWrite();
		
		ContentValues values = new ContentValues();
        values.put("is_favorite", 0);
        	
        // A null where clause updates every row, so no route stays a favorite.
        db.update("routes", values, null, null);
        close();
	}
	
	public void setAddressVisited(long addressId, boolean isVisited)
	{
		Log.d(TAG, "Marking address "+addressId+" as visited");
		openWrite();
	    ContentValues values = new ContentValues();
	    values.put("is_visited", (isVisited) ? 1 : 0);
	    db.update("destinations", values,"id="+addressId, null);
	    close();
	}
	
	public void setAddressDeparted(long addressId, boolean isDeparted)
	{
		Log.d(TAG, "Marking address "+addressId+" as departed");
		openWrite();
	    ContentValues values = new ContentValues();	    
	    values.put("is_departed", (isDeparted) ? 1 : 0);
	    db.update("destinations", values,"id="+addressId, null);
	    close();
	}


	
	public void setAddressShown(int id, boolean isShown)
	{
		openWrite();
	    ContentValues values = new ContentValues();	    
	    values.put("is_shown", (isShown) ? 1 : 0);
	    db.update("destinations", values,"id="+id, null);
	    
	    close();
	}
	
	
	
	public void updateAddressDate(long tableID,long timeStamp)
	{
		
		openWrite();
	    ContentValues newAddresss = new ContentValues();
	    newAddresss.put("timestamp", timeStamp);		    
	    // ok is the number of rows changed, 0 when no destination has this id.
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
     * Matches on DESTINATION_ID, the address id carried by the destination, not the local row id
     * that the other update methods use.
     */
    public void updateAddressCustomData(long addressId, String customFieldsJSON)
    {
        openWrite();

        ContentValues values = new ContentValues();
        values.put("custom_fields",customFieldsJSON);
        // Any row with this DESTINATION_ID is updated, whichever route it belongs to.
        db.update("destinations", values, "DESTINATION_ID="+addressId, null);
        close();
    }

    public void addAddressBookContactList(List<AddressBookContact> addressBookContactList){
        // A null or empty list returns without opening the database.
        if (addressBookContactList != null && addressBookContactList.size() > 0){
            long startTime = System.currentTimeMillis();
            openWrite();
            db.beginTransaction();

            // AddressBook bulk insert code
            for (int i=0;i<addressBookContactList.size();i++){
                AddressBookContact contact = addressBookContactList.get(i);
                ContentValues values = getAddressBookContentValues(contact);
                // insert returns -1 instead of throwing when a row fails, so that contact is
                // dropped and the rest still commit.
                db.insert("table_contacts", null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            close();
            MyLog.info(TAG, "Address book list ( " + addressBookContactList.size() + " elements) inserted in " + (System.currentTimeMillis() - startTime) + " miliseconds.");
        }

    }

    /**
     * server_id holds the contact's getId(), and DEV_LAT and DEV_LON hold its coordinates.
     * getAddressBookContactFromCursor and getAddressBookContactList read the same column names
     * back, so all three must change together.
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
        values.put("state_id", contact.getZip());
        values.put("zip", contact.getZip());
        values.put("included_in_routes", contact.getInRouteCount());
        values.put("last_visited_timestamp", contact.getLastVisitedTimestamp());
        values.put("last_routed_timestamp", contact.getLastRoutedTimestamp());
        return values;
    }

    public void addAddressBookContact(AddressBookContact addressBookContact) {
        openWrite();
        db.beginTransaction();

        ContentValues values = getAddressBookContentValues(addressBookContact);
        db.insert("table_contacts", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    public Cursor getAddressBookContactListCursor(String query){
        // The id is also exposed as _id because Android's CursorAdapter requires a column with
        // that name.
        final String raw_query = "SELECT table_contacts.*,table_contacts.id AS _id FROM table_contacts WHERE (address_alias LIKE ? OR address_first LIKE ? ) ORDER BY address_alias ASC";
        final String raw_query_all = "SELECT table_contacts.*,table_contacts.id AS _id FROM table_contacts ORDER BY address_alias ASC";
        openRead();
        Cursor cur = null;
        // A null or empty query lists every contact.
        if(!TextUtils.isEmpty(query)) {
            // Wraps the text for a substring match on alias or first address line, for example
            // "main" becomes "%main%". Because the text is bound as an argument, any % or _ it
            // contains still acts as a wildcard.
            String queryFormatted = "%" + query + "%";
            cur = db.rawQuery(raw_query, new String[]{queryFormatted, queryFormatted});
        } else {
            cur = db.rawQuery(raw_query_all, null);
        }
        close();
        return cur;
    }

    /**
     * Closes the cursor it is given, so the caller must not use it afterwards. A null or empty
     * cursor yields an empty list.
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
     * Reads only the current row and does not move the cursor. Every named column must be present,
     * or getColumnIndex returns -1 and the read fails.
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
        // The local row id goes to tableId, while the server id above goes to setId.
        contact.setTableId(cur.getLong(cur.getColumnIndex("id")));
        contact.setZip(cur.getString(cur.getColumnIndex("zip")));
        contact.setInRouteCount(cur.getString(cur.getColumnIndex("included_in_routes")));
        contact.setLastVisitedTimestamp(cur.getString(cur.getColumnIndex("last_visited_timestamp")));
        contact.setLastRoutedTimestamp(cur.getString(cur.getColumnIndex("last_routed_timestamp")));
        return contact;
    }

    /**
     * Builds the same fields as getAddressBookContactFromCursor, ordered by alias. The two
     * mappings must be kept in step.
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
        close();
        return resultList;
    }

}
