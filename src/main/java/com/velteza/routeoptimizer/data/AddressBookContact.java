/*
 * Represents one address-book contact that implements both AbstractRequestData and
 * AbstractResponseData, so the same shape is used for sending and receiving. It also implements
 * ClusterItem from the Maps utility library, which lets contacts be clustered on a map through
 * getPosition. String fields default to "" so an untouched field holds an empty string rather than
 * null. toAddress converts a contact into a route stop.
 */
package com.velteza.routeoptimizer.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.AbstractResponseData;

public class AddressBookContact implements AbstractRequestData, AbstractResponseData, ClusterItem {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("address_group")
	private String group = "";

	@SerializedName("address_alias")
	private String alias = "";

	@SerializedName("address_1")
	private String addressFirst = "";

	@SerializedName("address_2")
	private String addressSecond = "";
	
	@SerializedName("first_name")
	private String firstName = "";
	
	@SerializedName("last_name")
	private String lastName = "";

	@SerializedName("address_email")
	private String email = "";

	@SerializedName("address_phone_number")
	private String phoneNumber = "";

	@SerializedName("address_city")
	private String city = "";
	
	@SerializedName("address_state_id")
	private String stateId = "";
	
	@SerializedName("address_country_id")
	private String countryId = "";
	
	@SerializedName("address_zip")
	private String zip = "";

	/**
	 * The coordinates are primitive doubles, so a contact without "cached_lat" or "cached_lng"
	 * sits at 0,0.
	 */
	@SerializedName("cached_lat")
	private double lat;

	@SerializedName("cached_lng")
	private double lng;

	@SerializedName("color")
	private String color = "";

	/**
	 * The server-side id. toAddress copies it into the stop's contactId.
	 */
	@SerializedName("address_id")
	private long id;
	
	/**
	 * The count and the two timestamps are kept as the strings received. Callers that need numbers
	 * must parse them and handle "".
	 */
	@SerializedName("in_route_count")
	private String inRouteCount = "";

	@SerializedName("last_visited_timestamp")
	private String lastVisitedTimestamp = "";
	
	@SerializedName("last_routed_timestamp")
	private String lastRoutedTimestamp = "";	
	
	private long tableId;

	
	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAddressFirst(String addressFirst) {
		this.addressFirst = addressFirst;
	}

	public void setAddressSecond(String addressSecond) {
		this.addressSecond = addressSecond;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	public void setInRouteCount(String inRouteCount) {
		this.inRouteCount = inRouteCount;
	}

	public void setLastVisitedTimestamp(String lastVisitedTimestamp) {
		this.lastVisitedTimestamp = lastVisitedTimestamp;
	}

	public void setLastRoutedTimestamp(String lastRoutedTimestamp) {
		this.lastRoutedTimestamp = lastRoutedTimestamp;
	}
	
	public long getTableId() {
		return tableId;
	}
	
	public long getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	public String getAlias() {
		return alias;
	}

	public String getAddressFirst() {
		return addressFirst;
	}

	public String getAddressSecond() {
		return addressSecond;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCity() {
		return city;
	}

	public String getStateId() {
		return stateId;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getZip() {
		return zip;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getColor() {
		return color;
	}
	
	public String getInRouteCount() {
		return inRouteCount;
	}

	public String getLastVisitedTimestamp() {
		return lastVisitedTimestamp;
	}
	
	public String getLastRoutedTimestamp() {
		return lastRoutedTimestamp;
	}

	@Override
	public LatLng getPosition() {
		return new LatLng(this.lat, this.lng);
	}

	/**
	 * Uses only address_1 as the stop name. The second address line, city, zip and contact names
	 * are not carried over. The primitive lat and lng cannot narrow to the float overload, so they
	 * autobox into the Address(String, Double, Double) constructor. The resulting stop keeps id -1
	 * and addressID 0.
	 */
	public Address toAddress() {
		Address address = new Address(addressFirst, lat, lng);
		address.setAlias(alias);
		address.setContactId(id);
		return address;
	}
	
}
