/*
 * Models one route stop, built either by Gson from the server's JSON keys or directly from a name
 * and coordinates through the constructors. Alongside the serialized fields it keeps local state
 * with no @SerializedName, such as the row id, the shown and synchronized flags, the projected
 * times and the note count; Gson uses the Java field names for these. The map helpers turn lat and
 * lng into a LatLng, a GeoPoint or a MarkerOptions. hasCustomData parses the stored custom-fields
 * JSON to decide whether any key remains once a fixed read-only list is removed.
 */
package com.velteza.routeoptimizer.data;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.velteza.routeoptimizer.adapters.MarkerInfoAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Address implements Serializable {

	private static final long serialVersionUID = -4974183757204878366L;

	@SerializedName("address_stop_type")
	private String stopType;

	/**
	 * Defaults to "" so that getMarkerOptions falls back to the name when the server sends no
	 * alias.
	 */
	@SerializedName("alias")
	private String alias = "";

	@SerializedName("lat")
	private double lat;

	@SerializedName("lng")
	private double lng;

	@SerializedName("address")
	private String name = "";

	@SerializedName("is_visited")
	private boolean visited;

	@SerializedName("is_departed")
	private boolean departed;

	@SerializedName("destination_time")
	private long timestamp;

	/**
	 * The server's destination id. It is separate from the local id field, which starts at -1.
	 */
	@SerializedName("route_destination_id")
	private long addressID;

	@SerializedName("curbside_lat")
	private double curbsideLatitude;

	@SerializedName("curbside_lng")
	private double curbsideLongitude;

	/**
	 * Raw JSON object text. It is stored as given and parsed only inside hasCustomData.
	 */
	@SerializedName("custom_fields_str_json")
	private String customFieldsJson;

	@SerializedName("custom_fields_config_str_json")
	private String customFieldsConfig;

	@SerializedName("contact_id")
	private long contactId;

	@SerializedName("distance_to_next_destination")
	private float distanceToNextDestination;

	@SerializedName("email")
	private String email;

	@SerializedName("phone")
	private String phone;

	@SerializedName("order_no")
	private String orderNumber;

	@SerializedName("invoice_no")
	private String invoiceNumber;

	@SerializedName("reference_no")
	private String referenceNumber;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("time_window_start")
	private long timeWindowStart1;

	@SerializedName("time_window_end")
	private long timeWindowEnd1;

	@SerializedName("time_window_start_2")
	private long timeWindowStart2;

	@SerializedName("time_window_end_2")
	private long timeWindowEnd2;

	@SerializedName("group")
	private String group;

	@SerializedName("customer_po")
	private String customerPo;

	private String type;

	/**
	 * These numeric-looking values are kept as strings that default to "", so an absent key leaves
	 * an empty string rather than 0.
	 */
	@SerializedName("sequence_no")
	private String sequence = "";

	@SerializedName("weight")
	private String weight = "";

	@SerializedName("cost")
	private String cost = "";

	@SerializedName("revenue")
	private String revenue = "";

	@SerializedName("cube")
	private String cube = "";

	@SerializedName("pieces")
	private String pieces = "";

	@SerializedName("time")
	private String time;

	@SerializedName("priority")
	private String priority = "";

	private long projectedArrivalTime;

	private long projectedDepartureTime;

	private long timeStart;

	private long timeEnd;

	private boolean shown;

	/**
	 * Starts at -1 until setId runs, so an unassigned id can be told apart from a real id of 0.
	 */
	private long id = -1L;

	private String key;

	private int numberOfNotes;

	private boolean isSynchronized;

	/**
	 * 1 marks the stop as the start of a route that is not optimized yet.
	 */
	private int optimized;

	public long getDynamicEstimatedArrivalTimestamp() {
		return dynamicEstimatedArrivalTimestamp;
	}

	public void setDynamicEstimatedArrivalTimestamp(
			long estimatedArrivalTimestamp) {
		this.dynamicEstimatedArrivalTimestamp = estimatedArrivalTimestamp;
	}

	/**
	 * Declared after its accessors. It is a plain long that stays 0 until
	 * setDynamicEstimatedArrivalTimestamp is called.
	 */
	private long dynamicEstimatedArrivalTimestamp;

	private String confidence;

	public double getCurbsideLatitude() {
		return curbsideLatitude;
	}

	public void setCurbsideLatitude(double curbsideLatitude) {
		this.curbsideLatitude = curbsideLatitude;
	}

	public double getCurbsideLongitude() {
		return curbsideLongitude;
	}

	public void setCurbsideLongitude(double curbsideLongitude) {
		this.curbsideLongitude = curbsideLongitude;
	}

	public void setStopType(String type) {
		this.stopType = type;
	}

	public String getStopType() {
		return this.stopType;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String option) {
		this.priority = option;
	}

	/**
	 * The float arguments are widened to double, so coordinates given this way are already rounded
	 * to float precision before they are stored.
	 */
	public Address(String name, float lat, float lng) {
		this.name = name;
		this.lat = lat;
		this.lng = lng;
	}

	public Address(String name, long address_id, double lat, double lng,
			String alias) {
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		this.addressID = address_id;
		this.alias = alias;
	}

	/**
	 * If either string fails to parse, both coordinates are reset to 0, even one that parsed. For
	 * example, ("x", "12.5", "abc") yields 0,0. A null string makes Double.parseDouble throw
	 * NullPointerException, which this catch does not handle.
	 */
	public Address(String name, String lat, String lng) {
		this.name = name;
		try {
			this.lat = Double.parseDouble(lat);
			this.lng = Double.parseDouble(lng);
		} catch (NumberFormatException e) {
			this.lat = 0;
			this.lng = 0;
		}
	}

	/**
	 * Both values must be non-null, because unboxing a null Double throws NullPointerException.
	 * Contacts call this overload from toAddress with autoboxed primitives.
	 */
	public Address(String name, Double lat, Double lng) {
		this.name = name;
		try {
			this.lat = lat;
			this.lng = lng;
		} catch (NumberFormatException e) {
			this.lat = 0;
			this.lng = 0;
		}
	}

	public boolean isDeparted() {
		return departed;
	}

	public void setDeparted(boolean departed) {
		this.departed = departed;
	}

	public long getAddressID() {
		return addressID;
	}

	public void setAddressID(long addressID) {
		this.addressID = addressID;
	}

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}

	public void setTimeEnd(long timeEnd) {
		this.timeEnd = timeEnd;
	}

	public long getTimeStart() {
		return timeStart;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

	public GeoPoint getGeoPoint() {
		// Converts to integer microdegrees by multiplying by 1E6 and truncating toward zero. For
		// example, lat 52.5200069 becomes 52520006.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	/**
	 * A marker on the stop titled with its alias, or its name without one. The snippet tells
	 * MarkerInfoAdapter that the marker stands alone and not for a route index.
	 */
	public MarkerOptions getMarkerOptions() {
		return new MarkerOptions()
				.position(getLatLng())
				.title(TextUtils.isEmpty(alias) ? name : alias)
				.snippet(MarkerInfoAdapter.SINGLE_MARKER_TYPE);
	}

	public void setOptimized(int optimized) {
		this.optimized = optimized;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null and is 0.0 when no coordinate was
	 * set.
	 */
	public Double getLatitude() {
		return lat;
	}

	public Double getLongtitude() {
		return lng;
	}

	/**
	 * Returns only the address text, so any string rendering of a stop shows its name and nothing
	 * else.
	 */
	public String toString() {
		return name;
	}

	public void setVisited(boolean isVisited) {
		this.visited = isVisited;

	}

	public boolean isVisited() {
		return this.visited;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setSequence(String Sequence) {
		this.sequence = Sequence;
	}

	public void setWeight(String Weight) {
		this.weight = Weight;
	}

	public void setCost(String Cost) {
		this.cost = Cost;
	}

	public void setRevenue(String Revenue) {
		this.revenue = Revenue;
	}

	public void setCube(String Cube) {
		this.cube = Cube;
	}

	public void setPieces(String Pieces) {
		this.pieces = Pieces;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Stores the JSON text without validating it. Malformed text only surfaces later, when
	 * hasCustomData parses it.
	 */
	public void setCustomFields(String cf) {
		customFieldsJson = cf;
	}

	/**
	 * Return a JSON string of the custom fields, with their respective values.
	 */
	public String getCustomFields() {
		return customFieldsJson;
	}

	public String getSequence() {
		return sequence;
	}

	public String getWeight() {
		return weight;
	}

	public String getCost() {
		return cost;
	}

	public String getRevenue() {
		return revenue;
	}

	public String getCube() {
		return cube;
	}

	public String getPieces() {
		return pieces;
	}

	public String getTime() {
		return time;
	}

	public int getNumberOfNotes() {
		return this.numberOfNotes;
	}

	public void setNumberOfNotes(int numberOfNotes) {
		this.numberOfNotes = numberOfNotes;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public float getDistanceToNextDestination() {
		return distanceToNextDestination;
	}

	public void setDistanceToNextDestination(float distanceToNextDestination) {
		this.distanceToNextDestination = distanceToNextDestination;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCustomerPo() {
		return customerPo;
	}

	public void setCustomerPo(String customerPo) {
		this.customerPo = customerPo;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public long getTimeWindowStart1() {
		return timeWindowStart1;
	}

	public void setTimeWindowStart1(long timeWindowStart1) {
		this.timeWindowStart1 = timeWindowStart1;
	}

	public long getTimeWindowEnd1() {
		return timeWindowEnd1;
	}

	public void setTimeWindowEnd1(long timeWindowEnd1) {
		this.timeWindowEnd1 = timeWindowEnd1;
	}

	public long getTimeWindowStart2() {
		return timeWindowStart2;
	}

	public void setTimeWindowStart2(long timeWindowStart2) {
		this.timeWindowStart2 = timeWindowStart2;
	}

	public long getTimeWindowEnd2() {
		return timeWindowEnd2;
	}

	public void setTimeWindowEnd2(long timeWindowEnd2) {
		this.timeWindowEnd2 = timeWindowEnd2;
	}

	public long getProjectedArrivalTime() {
		return projectedArrivalTime;
	}

	public void setProjectedArrivalTime(long projectedArrivalTime) {
		this.projectedArrivalTime = projectedArrivalTime;
	}

	public long getProjectedDepartureTime() {
		return projectedDepartureTime;
	}

	public void setProjectedDepartureTime(long projectedDepartureTime) {
		this.projectedDepartureTime = projectedDepartureTime;
	}

	/**
	 * Treats null, "" and any string under 4 characters, such as "{}", as empty. It does not parse
	 * the JSON or skip read-only keys, so it can disagree with hasCustomData.
	 */
	public boolean isCustomDataEmpty() {
		return TextUtils.isEmpty(customFieldsJson)
				|| customFieldsJson.length() < 4;
	}

	public boolean hasNotes() {
		return this.numberOfNotes > 0;
	}

	public String getCustomFieldsConfig() {
		return customFieldsConfig;
	}

	public void setCustomFieldsConfig(String customFieldsConfig) {
		this.customFieldsConfig = customFieldsConfig;
	}

	/**
	 * All entries are lower case. hasCustomData lower-cases incoming keys before removing these,
	 * so a key such as "Instructions" is also treated as read-only.
	 */
	public static final String[] READ_ONLY_CUSTOM_DATA_FIELD_ARRAY = {
			"custom_trigger_open_notes_dialog", "instructions", "message_ver",
			"dispatchid", "dispatchsite", "stopnumber", "stoptype",
			"load_number" };

	/**
	 * Returns false without parsing when the JSON is null or "". For example,
	 * {"Instructions":"x","Color":"red"} becomes the keys {instructions, color}; removing the
	 * read-only keys leaves {color}, so the result is true. A payload containing only read-only
	 * keys gives false.
	 */
	public boolean hasCustomData() {

		boolean hasCustomData = false;
		if (!TextUtils.isEmpty(this.customFieldsJson)) {

			Gson gson = new GsonBuilder().create();

			Type fieldType = new TypeToken<Map<String, JsonElement>>() {
			}.getType();

			// The text must be a JSON object. Malformed text or an array makes Gson throw
			// JsonSyntaxException, which propagates to the caller.
			Map<String, JsonElement> customDataMap = gson.fromJson(
					this.customFieldsJson, fieldType);

			Map<String, String> lowerCaseCustomDataMap = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> entry : customDataMap.entrySet()) {
				String key = entry.getKey();
				// Only the keys matter here, because only emptiness is checked later. Two keys
				// that differ only by case collapse into one entry, and that does not change the
				// result.
				String value = entry.getValue().toString();
				lowerCaseCustomDataMap.put(key.toLowerCase(), value);
			}

			// Iterate through all custom fields that should be removed from the
			// list.
			for (int i = 0; i < READ_ONLY_CUSTOM_DATA_FIELD_ARRAY.length; i++) {
				String customDataField = READ_ONLY_CUSTOM_DATA_FIELD_ARRAY[i];
				lowerCaseCustomDataMap.remove(customDataField);
			}

			if (!lowerCaseCustomDataMap.isEmpty())
				hasCustomData = true;
			else
				hasCustomData = false;
		}

		return hasCustomData;
	}

	/**
	 * A local flag with no JSON key mapping. It stays false until setSynchronized is called.
	 */
	public boolean isSynchronized() {
		return isSynchronized;
	}

	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}
}
