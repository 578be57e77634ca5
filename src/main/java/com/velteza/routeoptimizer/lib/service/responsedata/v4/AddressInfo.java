/*
 * Holds one destination of a route as Gson reads it from, or writes it to, JSON. Each field name
 * is its JSON key exactly, and Gson fills the fields by reflection rather than through the
 * accessors. Every field carries @Expose, so all of them take part even when the Gson instance is
 * built to skip unannotated fields. Nested objects are parsed into Manifest and Custom_fields, and
 * fields typed Object take whatever JSON value arrives. Boxed types let a missing key stay null
 * instead of becoming zero or false.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so Gson and callers use the implicit no-argument one, which runs the
 * geocodings initializer; every other field starts null.
 */
public class AddressInfo {

    /**
     * A JSON number outside the int range, or one with a fractional part, fails parsing for this
     * field; an absent key leaves it null.
     */
    @Expose
    private Integer route_destination_id;
    @Expose
    private String alias;
    @Expose
    private String member_id;
    @Expose
    private String address;
    @Expose
    private Boolean is_depot;
    /**
     * lat and lng are boxed Doubles set independently, so one can be present without the other and
     * each must be checked for null before unboxing.
     */
    @Expose
    private Double lat;
    @Expose
    private Double lng;
    @Expose
    private String route_id;
    /**
     * Typed Object, so Gson stores whatever arrives: a JSON number becomes a Double, a string a
     * String, an object a map, and null stays null. Callers must check the runtime type before
     * casting.
     */
    @Expose
    private Object optimization_problem_id;
    @Expose
    private Integer sequence_no;
    @Expose
    private Boolean geocoded;
    @Expose
    private Object preferred_geocoding;
    @Expose
    private Boolean failed_geocoding;
    /**
     * Starts as an empty list, so an instance built in code, or parsed from JSON without this key,
     * gives an empty list rather than null; the setter can still replace it with null. Elements
     * are Object and follow the same mapping as optimization_problem_id.
     */
    @Expose
    private List<Object> geocodings = new ArrayList<>();
    @Expose
    private Integer contact_id;
    @Expose
    private Boolean is_visited;
    @Expose
    private Object timestamp_last_visited;
    @Expose
    private String customer_po;
    @Expose
    private String invoice_no;
    @Expose
    private String reference_no;
    @Expose
    private String order_no;
    /**
     * weight, cost, revenue, cube and pieces are Strings; Gson accepts a JSON number here and
     * keeps its text, so any arithmetic needs the caller to parse the value and handle blank or
     * non-numeric text.
     */
    @Expose
    private String weight;
    @Expose
    private String cost;
    @Expose
    private String revenue;
    @Expose
    private String cube;
    @Expose
    private String pieces;
    @Expose
    private String email;
    @Expose
    private String phone;
    @Expose
    private Integer destination_note_count;
    /**
     * The drive time is an Integer while the distance below is a Double, so a fractional drive
     * time in JSON fails parsing but a fractional distance does not.
     */
    @Expose
    private Integer drive_time_to_next_destination;
    @Expose
    private Double distance_to_next_destination;
    @Expose
    private String channel_name;
    /**
     * The four time-window fields are Object, so their values arrive as Double, String, map or
     * null depending on the JSON, as with optimization_problem_id.
     */
    @Expose
    private Object generated_time_window_start;
    @Expose
    private Object generated_time_window_end;
    @Expose
    private Object time_window_start;
    @Expose
    private Object time_window_end;
    @Expose
    private Integer time;
    /**
     * Parsed into a Manifest when the key holds an object, and left null when the key is absent.
     */
    @Expose
    private Manifest manifest;
    /**
     * Custom_fields declares no fields, so the members of this JSON object are dropped on reading
     * and the instance writes back out as an empty object.
     */
    @Expose
    private Custom_fields custom_fields;
    @Expose
    private String priority;

    /**
     * Each accessor reads or writes its field directly, with no checks and no copying; Gson
     * bypasses them, so logic added here does not run during parsing.
     */
    public Integer getRoute_destination_id() {
        return route_destination_id;
    }

    public void setRoute_destination_id(Integer route_destination_id) {
        this.route_destination_id = route_destination_id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getIs_depot() {
        return is_depot;
    }

    public void setIs_depot(Boolean is_depot) {
        this.is_depot = is_depot;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public Object getOptimization_problem_id() {
        return optimization_problem_id;
    }

    public void setOptimization_problem_id(Object optimization_problem_id) {
        this.optimization_problem_id = optimization_problem_id;
    }

    public Integer getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(Integer sequence_no) {
        this.sequence_no = sequence_no;
    }

    public Boolean getGeocoded() {
        return geocoded;
    }

    public void setGeocoded(Boolean geocoded) {
        this.geocoded = geocoded;
    }

    public Object getPreferred_geocoding() {
        return preferred_geocoding;
    }

    public void setPreferred_geocoding(Object preferred_geocoding) {
        this.preferred_geocoding = preferred_geocoding;
    }

    public Boolean getFailed_geocoding() {
        return failed_geocoding;
    }

    public void setFailed_geocoding(Boolean failed_geocoding) {
        this.failed_geocoding = failed_geocoding;
    }

    /**
     * Returns the live list, so changes a caller makes show up in this object and in its next
     * serialization.
     */
    public List<Object> getGeocodings() {
        return geocodings;
    }

    public void setGeocodings(List<Object> geocodings) {
        this.geocodings = geocodings;
    }

    public Integer getContact_id() {
        return contact_id;
    }

    public void setContact_id(Integer contact_id) {
        this.contact_id = contact_id;
    }

    public Boolean getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(Boolean is_visited) {
        this.is_visited = is_visited;
    }

    public Object getTimestamp_last_visited() {
        return timestamp_last_visited;
    }

    public void setTimestamp_last_visited(Object timestamp_last_visited) {
        this.timestamp_last_visited = timestamp_last_visited;
    }

    public String getCustomer_po() {
        return customer_po;
    }

    public void setCustomer_po(String customer_po) {
        this.customer_po = customer_po;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getReference_no() {
        return reference_no;
    }

    public void setReference_no(String reference_no) {
        this.reference_no = reference_no;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getPieces() {
        return pieces;
    }

    public void setPieces(String pieces) {
        this.pieces = pieces;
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

    public Integer getDestination_note_count() {
        return destination_note_count;
    }

    public void setDestination_note_count(Integer destination_note_count) {
        this.destination_note_count = destination_note_count;
    }

    public Integer getDrive_time_to_next_destination() {
        return drive_time_to_next_destination;
    }

    public void setDrive_time_to_next_destination(Integer drive_time_to_next_destination) {
        this.drive_time_to_next_destination = drive_time_to_next_destination;
    }

    public Double getDistance_to_next_destination() {
        return distance_to_next_destination;
    }

    public void setDistance_to_next_destination(Double distance_to_next_destination) {
        this.distance_to_next_destination = distance_to_next_destination;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public Object getGenerated_time_window_start() {
        return generated_time_window_start;
    }

    public void setGenerated_time_window_start(Object generated_time_window_start) {
        this.generated_time_window_start = generated_time_window_start;
    }

    public Object getGenerated_time_window_end() {
        return generated_time_window_end;
    }

    public void setGenerated_time_window_end(Object generated_time_window_end) {
        this.generated_time_window_end = generated_time_window_end;
    }

    public Object getTime_window_start() {
        return time_window_start;
    }

    public void setTime_window_start(Object time_window_start) {
        this.time_window_start = time_window_start;
    }

    public Object getTime_window_end() {
        return time_window_end;
    }

    public void setTime_window_end(Object time_window_end) {
        this.time_window_end = time_window_end;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Custom_fields getCustom_fields() {
        return custom_fields;
    }

    public void setCustom_fields(Custom_fields custom_fields) {
        this.custom_fields = custom_fields;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    /**
     * priority is kept as text, so ordering destinations by it needs the caller's own parsing.
     */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }


}
