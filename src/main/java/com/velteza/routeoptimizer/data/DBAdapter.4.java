package com.velteza.routeoptimizer.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.ArrayList;

public class DBAdapter {
	public final String TAG = DBAdapter.class.getSimpleName();

	private SQLiteDatabase db;

	public void saveCurrentRoute(Route route) {
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "Saving current route ...");
		// The table id is read before any flags change. -1 means the route has no row yet.
		// Clearing every is_current flag first means at most one route is left current afterwards.
		long oldTableID = route.getTableId();
		/** Set all routes status as is_current = 0 */
		disableCurrentRouteForAllRoutes();

		/** If route not exists in routes table - add it as is_current = 1 */
		if (oldTableID == -1) {
			// Per the comment above, the new row is stored with is_current = 1. This is safe only
			// because the flags were cleared first, or two routes would be current.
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
        
        // db is declared as SQLiteDatabase, so this check passes whenever db is non-null. The call
        // then goes through the New Relic wrapper, which performs the same update and records it.
        if(db instanceof SQLiteDatabase) {
			// A null where clause updates every row in routes.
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
		// routeID is a long, so concatenating it cannot put anything but digits into the clause.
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
		// The insert is kept only because setTransactionSuccessful runs before endTransaction.
		// Ending without it rolls the insert back.
		db.beginTransaction();
		ContentValues editedValues = new ContentValues();
		// Concatenating with "" stores a null name as the text "null" rather than SQL NULL.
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

		// Keeps the 20 rows with the highest id. For example, with ids 1 to 25, rows 1 to 5 are
		// deleted. With 20 rows or fewer, nothing is removed.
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
		// Newest id first, the same order deleteLeastRecentDestinations keeps. SQLite column names
		// are case-insensitive, so ID matches id.
		Cursor cur = 
				(db instanceof SQLiteDatabase) ?
						SQLiteInstrumentation.query(
								(SQLiteDatabase)db, "recent_destinations", null, null, null, null, null, " ID DESC"
								)
						: db.query("recent_destinations", null, null, null, null, null, " ID DESC");
		ArrayList<Address> list = new ArrayList<>();

		// A null cursor yields an empty list.
		if (cur != null) {
			while (cur.moveToNext()) {
				String name = cur.getString(cur.getColumnIndex("name"));
				double lat = cur.getDouble(cur.getColumnIndex("latitude"));
				double lng = cur.getDouble(cur.getColumnIndex("longtitude"));
				double curb_lat = cur.getDouble(cur.getColumnIndex("curbside_lat"));
				double curb_lng = cur.getDouble(cur.getColumnIndex("curbside_lon"));
				String alias = cur.getString(cur.getColumnIndex("alias"));
				// id is the row id in recent_destinations. The address id is kept separately in
				// DESTINATION_ID.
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
		Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences");
		// 0 selects the driving distance column. Any other travel mode reads distance_walking.
		int travelMode = settings.getInt("keySettingsTravelMode", 0); // driving;
		openRead();
		
		// Only routes with ROUTE_GOT_FROM_SERVER=0 are listed. The current route comes first, then
		// the newest by route_timestamp.
		String rawquery = "SELECT * FROM routes WHERE ROUTE_GOT_FROM_SERVER=0 ORDER BY  is_current DESC, route_timestamp DESC";
		
		Cursor cur = 
		    (db instanceof SQLiteDatabase) ? 
			SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, rawquery, null) 
			: db.rawQuery(rawquery, null);
		        cur.moveToFirst();

		ArrayList<Route> list = new ArrayList<>();

		cur.moveToFirst();
		// On an empty result isAfterLast is already true, so the list stays empty.
		while (!cur.isAfterLast()) {
			Route data = new Route();
			data.setRouteId(cur.getString(cur.getColumnIndex("routeid")));
			data.setRouteName(cur.getString(cur.getColumnIndex("routename")));
			data.setTableId(cur.getInt(cur.getColumnIndex("id")));
			// Every route in this list is marked favorite, whatever its is_favorite column holds.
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
			// Any non-zero is_current counts as current, matching the is_current!= 0 filter in
			// getCurrentRoute.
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
						SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, rawquery, null) 
					: db.rawQuery(rawquery, null);
		// A null or empty result reports 0 routes.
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
				SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, selectQuery, null)
				: db.rawQuery(selectQuery, null);
		// True when the row with this id exists and carries is_current = 1.
		if (cur.getCount() > 0) {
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
				SQLiteInstrumentation.query((SQLiteDatabase)db, "routes", null, "is_current!= 0", null, null, null, null) 
				: db.query("routes", null, "is_current!= 0", null, null, null, null);
		// Only the first row with a non-zero is_current is used. saveCurrentRoute keeps that to at
		// most one row.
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

		// A new favorite goes to the end of the list at max + 1. For example, favorites at
		// positions 1, 2 and 3 give the new one position 4. Un-favoriting leaves position
		// unchanged.
		if (isFavorite) {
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
		// is_favorite is compared with the text '1'.
		String rawquery = "SELECT MAX(position) FROM routes WHERE is_favorite='1'";
		
		Cursor cursor = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.rawQuery((SQLiteDatabase)db, rawquery, null)
						: db.rawQuery(rawquery, null);
						// An aggregate query always returns exactly one row, so moveToFirst
						// succeeds even when no favorite exists. MAX is then NULL, which Android's
						// SQLite cursor reads as 0, so the first favorite gets position 1.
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
		// routeID is bound as an argument, so its text is never parsed as SQL. A null routeID
		// becomes the string "null" through String.valueOf and matches only that literal text.
		String[] whereArgs = { String.valueOf(routeID) };
		
		cur = 
				(db instanceof SQLiteDatabase) ? 
						SQLiteInstrumentation.query((SQLiteDatabase)db, "routes", null, where, whereArgs, null, null, null) 
						: db.query("routes", null, where, whereArgs, null, null, null);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
			} else {
				long routeDataBaseID = cur.getLong(cur.getColumnIndex("id"));
				// Only the first row with this routeid is used, and the full route is loaded by
				// its table id.
				data = getRouteById(routeDataBaseID);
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
						SQLiteInstrumentation.query((SQLiteDatabase)db, "routes", null, where, whereArgs, null, null, null)
						: db.query("routes", null, where, whereArgs, null, null, null);
		// True when any row has this routeid.
		if (cur.getCount() > 0)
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
					SQLiteInstrumentation.query((SQLiteDatabase)db, "routes", null, where, null, null, null, null)
						: db.query("routes", null, where, null, null, null, null);
		
		Route data = null;
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
			} else {
				// routeID is the numeric row id of the routes table and is the routeuid key in
				// destinations and directions. routeRouteID is the text routeid column and is the
				// key for notes.
				int routeID = cur.getInt(cur.getColumnIndex("id"));
				String routeRouteID = cur.getString(cur.getColumnIndex("routeid"));

				/** GET DESTINATIONS FROM DATABASE **/
				ArrayList<Address> addreses = new ArrayList<>();
				Cursor cur_addreses = 
						(db instanceof SQLiteDatabase) ? 
								SQLiteInstrumentation.query(
										(SQLiteDatabase)db, "destinations", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null
										)
								: 
								db.query("destinations", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null)
						; 
						// Columns 0 and 2 to 5 are read by position, not by name, so this depends
						// on the column order of the destinations table. Moving or inserting a
						// column there shifts the name, alias, latitude and longitude read into
						// the Address.
						cur_addreses.moveToFirst();

						while (!cur_addreses.isAfterLast()) {
							Address address = new 
									Address(cur_addreses.getString(2),
										Double.valueOf(cur_addreses.getDouble(4)),
										Double.valueOf(cur_addreses.getDouble(5))
									);
									
							// The alias is only set when the column is non-null, so the Address
							// keeps its own default otherwise.
							if (cur_addreses.getString(3) != null) {
								address.setAlias(cur_addreses.getString(3));

							}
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
							address.setTimeStart(cur_addreses.getLong(cur.getColumnIndex("start_time")));
							address.setTimeEnd(cur_addreses.getLong(cur.getColumnIndex("end_time")));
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

							// Each destination runs two more lookups, one for its notes and one
							// for pending data. It counts as synchronized only when no pending
							// data exists for its address id.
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
								SQLiteInstrumentation.query((SQLiteDatabase)db, "directions", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null)
								:
								db.query("directions", null, "routeuid=?", new String[] { String.valueOf(routeID) }, null, null, null); 

								// Direction fields are read by position 2 to 10, so this loop is
								// tied to the column order of the directions table in the same way
								// as the destination columns above.
								cur_directions.moveToFirst();
								while (!cur_directions.isAfterLast()) {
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

								for (Direction item : directions) {
									// Only travel mode 1 counts as walking. Every other value,
									// including unknown ones, goes to driving.
									if (item.getTravelMode() == 1) {
										directionsWalking.add(item);
									} else {
										directionsDriving.add(item);
									}
								}


								// The constructor gets a 0.0 distance. The driving and walking
								// distances are set from the row right after.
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
								// The table id comes from the argument, which equals the row's id
								// because the query filtered on it.
								data.setTableId(id);
								data.setRouteId(routeRouteID);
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
								
								cur_directions.close();
								cur_addreses.close();
								cur.close();
								close();
							}
						}

						// null when no routes row has this id.
						return data;
					}

					}
