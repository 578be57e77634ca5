/*
 * Defines the numeric ID of each kind of server request, plus a base class that runs one of them.
 * A subclass supplies only its ID through getWorkID. Callers store request data with setData and
 * then call execute, which hands the ID and data to the DataGate singleton and turns the returned
 * stream into a response. The same ID is passed again to Parser when decoding the reply, and it is
 * also the key for looking up the action name in the static workActionMap.
 */
package com.velteza.routeoptimizer.lib.service.work;

import com.velteza.routeoptimizer.lib.service.DataGate;
import com.velteza.routeoptimizer.lib.service.Parser;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;

import java.io.InputStream;
import java.util.HashMap;

public abstract class Work implements Workable {
	/**
	 * Fixed serialization ID, needed because Workable extends Serializable; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5177960112812764104L;
	/**
	 * Maps each WORK_* ID to its action name string and is filled once by the static block below;
	 * a get with an ID that was never put returns null. The map is public and mutable, so any
	 * entry added or replaced changes what getAction returns for every instance.
	 */
	public static HashMap<Integer, String> workActionMap = new HashMap<Integer, String>();
	/**
	 * IDs 0 to 64 are each used exactly once, though they are not declared in numeric order (21 to
	 * 24 come before 16). A new ID must not reuse a taken value, or the later put in the static
	 * block overwrites the earlier name.
	 */
	public static final int WORK_VERIFY_DEVICE_LICENSE = 0;
	public static final int WORK_VALIDATION = 1;
	public static final int WORK_AUTHENTICATION = 2;
	public static final int WORK_REGISTRATION = 3;
	public static final int WORK_FIND_ADDRESS = 4;
	public static final int WORK_PURCHASE_NOTIFICATION = 5;
	public static final int WORK_GET_ROUTE_BY_ID = 6;
	public static final int WORK_SHARE_ROUTE = 7;
	public static final int WORK_GET_ROUTE_BY_ID_PUSHER = 8;
	public static final int WORK_SEND_CURRENT_LOCATION = 9;
	public static final int WORK_MARK_DESTINATION_VISITED = 10;
	public static final int WORK_OPTIMIZE_ADDRESS_V4 = 11;
	public static final int WORK_GET_MY_ROUTES = 12;
	public static final int WORK_GET_ROUTE_INFO = 13;
	public static final int WORK_SEND_CURRENT_LOCATION_DEFERRED = 14;
	public static final int WORK_ADD_NOTE = 15;
	public static final int WORK_GET_ADDRESS_BOOK_CONTACTS = 21;
	public static final int WORK_ADD_ADDRESS_BOOK_CONTACT = 22;
	public static final int WORK_EDIT_ADDRESS_BOOK_CONTACT = 23;
	public static final int WORK_DELETE_ADDRESS_BOOK_CONTACT = 24;
	public static final int WORK_REOPTIMIZE_ROUTE = 16;
	public static final int WORK_ADD_ADDRESS = 17;
	public static final int WORK_MARK_DESTINATION_VISITED_DEFERRED = 18;
	public static final int WORK_DELETE_ADDRESS = 19;
	public static final int WORK_DELETE_ROUTE = 20;
	public static final int WORK_GET_ADDRESS_SUGGESTIONS = 25;
	public static final int WORK_DOWNLOAD_IMAGE = 26;
	public static final int WORK_LINK_ROUTES = 27;
	public static final int WORK_DELETE_ROUTE_V3 = 28;
	public static final int WORK_OPTIMIZE_ROUTE_V3_TO_V4 = 29;
	public static final int WORK_MOVE_ADDRESS = 30;
	public static final int WORK_DELETE_NOTE = 31;
	public static final int WORK_DELETE_ALL_ADDRESSES = 32;
	public static final int WORK_MARK_ADDRESS_DEPARTED = 33;
	public static final int WORK_RENAME_ROUTE = 34;
	public static final int WORK_EDIT_ADDRESS = 35;
	public static final int WORK_ADD_ADDRESS_BOOK_CONTACT_TO_ROUTE = 36;
	public static final int WORK_GET_MY_ROUTES_PUSHER = 37;
	public static final int WORK_GET_MY_ROUTES_SEARCH = 38;
	public static final int WORK_MARK_ADDRESS_DEPARTED_DEFERRED = 39;
	public static final int WORK_EDIT_ROUTE_START_END_TIME = 40;
	public static final int WORK_ADD_LOST_NOTE = 41;
	public static final int WORK_GET_ADDRESS_BY_ZIP_CODE = 42;
	public static final int WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER = 43;
	public static final int WORK_EXPIRE_SESSION = 44;
	public static final int WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING = 45;
	public static final int WORK_BULK_ADDRESS_GEOCODING = 46;
	public static final int WORK_GET_ACTIVITY_STREAM = 47;
	public static final int WORK_DUPLICATE_ROUTE = 48;
	public static final int WORK_EDIT_CUSTOM_DATA = 49;
	public static final int WORK_ADD_CUSTOM_ACTIVITY = 50;
	public static final int WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING = 51;
	public static final int WORK_GET_USER_LIST = 52;
	public static final int WORK_ADD_NEW_SUB_USER = 53;
	public static final int WORK_EDIT_USER = 54;
	public static final int WORK_REMOVE_USER = 55;
	public static final int WORK_MOVE_SUB_USER = 56;
	public static final int WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER = 57;
	public static final int WORK_ASSIGN_USER_TO_ROUTE = 58;
	public static final int WORK_GET_LAST_POSITIONS_FOR_TEAM = 59;
	public static final int WORK_GET_LAST_SUBSCRIPTION = 60;
	public static final int WORK_UPLOAD_ROUTE_ADDRESSES_FILE = 61;
	public static final int WORK_PREVIEW_UPLOADED_CSV_XLS_FILE = 62;
	public static final int WORK_IMPORT_ADDRESS_DATA_FROM_THE_CLOUD = 63;
	public static final int WORK_RECOMPUTE_DIRECTIONS = 64;

	static {
		// Runs once when the class is initialised, so every name is present before any instance or
		// the static getAction reads the map.
		workActionMap.put(WORK_VERIFY_DEVICE_LICENSE, "WORK_VERIFY_DEVICE_LICENSE");
		workActionMap.put(WORK_VALIDATION, "WORK_VALIDATION");
		workActionMap.put(WORK_AUTHENTICATION, "WORK_AUTHENTICATION");
		workActionMap.put(WORK_REGISTRATION, "WORK_REGISTRATION");
		workActionMap.put(WORK_FIND_ADDRESS, "WORK_FIND_ADDRESS");
		workActionMap.put(WORK_PURCHASE_NOTIFICATION, "WORK_PURCHASE_NOTIFICATION");
		workActionMap.put(WORK_GET_ROUTE_BY_ID, "WORK_GET_ROUTE_BY_ID");
		workActionMap.put(WORK_SHARE_ROUTE, "WORK_SHARE_ROUTE");
		workActionMap.put(WORK_GET_ROUTE_BY_ID_PUSHER, "WORK_GET_ROUTE_BY_ID_PUSHER");
		workActionMap.put(WORK_SEND_CURRENT_LOCATION, "WORK_SEND_CURRENT_LOCATION");
		workActionMap.put(WORK_MARK_DESTINATION_VISITED, "WORK_MARK_DESTINATION_VISITED");
		workActionMap.put(WORK_OPTIMIZE_ADDRESS_V4, "WORK_OPTIMIZE_ADDRESS_V4");
		workActionMap.put(WORK_GET_MY_ROUTES, "WORK_GET_MY_ROUTES");
		workActionMap.put(WORK_GET_ROUTE_INFO, "WORK_GET_ROUTE_INFO");
		workActionMap.put(WORK_SEND_CURRENT_LOCATION_DEFERRED, "WORK_SEND_CURRENT_LOCATION_DEFERRED");
		workActionMap.put(WORK_ADD_NOTE, "WORK_ADD_NOTE");
		workActionMap.put(WORK_GET_ADDRESS_BOOK_CONTACTS, "WORK_GET_ADDRESS_BOOK_CONTACTS");
		workActionMap.put(WORK_ADD_ADDRESS_BOOK_CONTACT, "WORK_ADD_ADDRESS_BOOK_CONTACT");
		workActionMap.put(WORK_EDIT_ADDRESS_BOOK_CONTACT, "WORK_EDIT_ADDRESS_BOOK_CONTACT");
		workActionMap.put(WORK_DELETE_ADDRESS_BOOK_CONTACT, "WORK_DELETE_ADDRESS_BOOK_CONTACT");
		workActionMap.put(WORK_REOPTIMIZE_ROUTE, "WORK_REOPTIMIZE_ROUTE");
		workActionMap.put(WORK_ADD_ADDRESS, "WORK_ADD_ADDRESS");
		workActionMap.put(WORK_MARK_DESTINATION_VISITED_DEFERRED, "WORK_MARK_DESTINATION_VISITED_DEFERRED");
		workActionMap.put(WORK_DELETE_ADDRESS, "WORK_DELETE_ADDRESS");
		workActionMap.put(WORK_DELETE_ROUTE, "WORK_DELETE_ROUTE");
		workActionMap.put(WORK_GET_ADDRESS_SUGGESTIONS, "WORK_GET_ADDRESS_SUGGESTIONS");
		workActionMap.put(WORK_DOWNLOAD_IMAGE, "WORK_DOWNLOAD_IMAGE");
		workActionMap.put(WORK_LINK_ROUTES, "WORK_LINK_ROUTES");
		workActionMap.put(WORK_DELETE_ROUTE_V3, "WORK_DELETE_ROUTE_V3");
		workActionMap.put(WORK_OPTIMIZE_ROUTE_V3_TO_V4, "WORK_OPTIMIZE_ROUTE_V3_TO_V4");
		workActionMap.put(WORK_MOVE_ADDRESS, "WORK_MOVE_ADDRESS");
		workActionMap.put(WORK_DELETE_NOTE, "WORK_DELETE_NOTE");
		workActionMap.put(WORK_DELETE_ALL_ADDRESSES, "WORK_DELETE_ALL_ADDRESSES");
		workActionMap.put(WORK_MARK_ADDRESS_DEPARTED, "WORK_MARK_ADDRESS_DEPARTED");
		// The action string here is WORK_RENAME_WORK, not the constant's identifier, so code that
		// matches on the action must use this value.
		workActionMap.put(WORK_RENAME_ROUTE, "WORK_RENAME_WORK");
		workActionMap.put(WORK_EDIT_ADDRESS, "WORK_EDIT_ADDRESS");
		workActionMap.put(WORK_ADD_ADDRESS_BOOK_CONTACT_TO_ROUTE, "WORK_ADD_ADDRESS_BOOK_CONTACT_TO_ROUTE");
		workActionMap.put(WORK_GET_MY_ROUTES_PUSHER, "WORK_GET_MY_ROUTES_PUSHER");
		workActionMap.put(WORK_GET_MY_ROUTES_SEARCH, "WORK_GET_MY_ROUTES_SEARCH");
		workActionMap.put(WORK_MARK_ADDRESS_DEPARTED_DEFERRED, "WORK_MARK_ADDRESS_DEPARTED_DEFERRED");
		workActionMap.put(WORK_EDIT_ROUTE_START_END_TIME, "WORK_EDIT_ROUTE_START_END_TIME");
		workActionMap.put(WORK_ADD_LOST_NOTE, "WORK_ADD_LOST_NOTE");
		workActionMap.put(WORK_GET_ADDRESS_BY_ZIP_CODE, "WORK_GET_ADDRESS_BY_ZIP_CODE");
		workActionMap.put(WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER, "WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER");
		workActionMap.put(WORK_EXPIRE_SESSION, "WORK_EXPIRE_SESSION");
		workActionMap.put(WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING, "WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING");
		workActionMap.put(WORK_BULK_ADDRESS_GEOCODING, "WORK_BULK_ADDRESS_GEOCODING");
		workActionMap.put(WORK_GET_ACTIVITY_STREAM, "WORK_GET_ACTIVITY_STREAM");
		workActionMap.put(WORK_DUPLICATE_ROUTE, "WORK_DUPLICATE_ROUTE");
		// This entry's action string, WORK_CUSTOM_DATA_EDIT, likewise differs from the constant
		// name by reversing its word order.
		workActionMap.put(WORK_EDIT_CUSTOM_DATA, "WORK_CUSTOM_DATA_EDIT");
		workActionMap.put(WORK_ADD_CUSTOM_ACTIVITY, "WORK_ADD_CUSTOM_ACTIVITY");
		workActionMap.put(WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING, "WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING");
		workActionMap.put(WORK_GET_USER_LIST, "WORK_GET_USER_LIST");
		workActionMap.put(WORK_ADD_NEW_SUB_USER, "WORK_ADD_NEW_SUB_USER");
		workActionMap.put(WORK_EDIT_USER, "WORK_EDIT_USER");
		workActionMap.put(WORK_REMOVE_USER, "WORK_REMOVE_USER");
		workActionMap.put(WORK_MOVE_SUB_USER, "WORK_MOVE_SUB_USER");
		workActionMap.put(WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER, "WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER");
		workActionMap.put(WORK_ASSIGN_USER_TO_ROUTE, "WORK_ASSIGN_USER_TO_ROUTE");
		workActionMap.put(WORK_GET_LAST_POSITIONS_FOR_TEAM, "WORK_GET_LAST_POSITIONS_FOR_TEAM");
		workActionMap.put(WORK_GET_LAST_SUBSCRIPTION, "WORK_GET_LAST_SUBSCRIPTION");
		workActionMap.put(WORK_UPLOAD_ROUTE_ADDRESSES_FILE, "WORK_UPLOAD_ROUTE_ADDRESSES_FILE");
		workActionMap.put(WORK_PREVIEW_UPLOADED_CSV_XLS_FILE, "WORK_PREVIEW_UPLOADED_CSV_XLS_FILE");
		workActionMap.put(WORK_IMPORT_ADDRESS_DATA_FROM_THE_CLOUD, "WORK_IMPORT_ADDRESS_DATA_FROM_THE_CLOUD");
		workActionMap.put(WORK_RECOMPUTE_DIRECTIONS, "WORK_RECOMPUTE_DIRECTIONS");
	}

	/**
	 * Request payload for this unit of work. It is null until setData is called, and both execute
	 * and handleResponse pass it on unchanged.
	 */
	protected AbstractRequestData mData;

	/**
	 * Replaces any earlier payload; execute sends whichever value was stored last, so call this
	 * before execute.
	 */
	@Override
	public void setData(AbstractRequestData data) {
		mData = data;
	}

	/**
	 * Resolves the action name from the subclass's ID. For example, a subclass returning 34 yields
	 * WORK_RENAME_WORK, and an ID missing from the map yields null.
	 */
	@Override
	public String getAction() {
		return workActionMap.get(getWorkID());
	}

	/**
	 * Sends the request through the shared DataGate instance, keyed by this work's ID and carrying
	 * the current mData, then delegates decoding to handleResponse; exceptions from either step
	 * propagate to the caller.
	 */
	@Override
	public AbstractServerResponse execute() throws Exception {
		InputStream is = DataGate.getInstance().sendRequest(getWorkID(), mData);

		return handleResponse(is);
	}

	/**
	 * Turns the raw reply stream into a response object; it is protected so a subclass can
	 * override how its reply is decoded.
	 */
	protected AbstractServerResponse handleResponse(InputStream inputStream)
			throws Exception {
		AbstractServerResponse response;
		// A null stream skips parsing and yields ServerResponse's built-in server-error response,
		// so the caller still receives a response object rather than null.
		if (inputStream == null) {
			response = ServerResponse.buildServerErrorResponse();
		} else {
			// A fresh Parser is created on each call and is given the same work ID and request
			// data that were sent, so the reply is parsed alongside the request that produced it.
			Parser parser = new Parser();
			response = parser
					.parseServerResponse(getWorkID(), inputStream, mData);
		}
		return response;
	}

	/**
	 * Each subclass returns one fixed WORK_* constant. That single value drives the request sent,
	 * the parsing and the action name, so a wrong ID mismatches all three.
	 */
	protected abstract int getWorkID();

	/**
	 * Static lookup for code that has only a numeric ID and no Work instance. For example,
	 * getAction(46) returns WORK_BULK_ADDRESS_GEOCODING, and unknown IDs return null.
	 */
	public static String getAction(int workID) {
		return workActionMap.get(workID);
	}
}
