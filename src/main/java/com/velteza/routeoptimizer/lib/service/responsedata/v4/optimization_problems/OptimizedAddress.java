/*
 * Serializable record of one stop in an optimized route: address text, coordinates, ids, sequence,
 * geocoding and visit state, order and customer figures, time windows, travel to the next stop, a
 * Manifest of running totals, and custom fields. Every accessor only stores or returns its field,
 * with no validation or conversion. OptimizationProblemRoute.convertInfoToAddresses reads the
 * address, destination id, coordinates, alias, visited flag and the custom-fields JSON string to
 * build an Address. Keys with no matching field can be kept by name in a string-keyed map.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization walks every non-transient field, so held types such as Manifest must also be
 * Serializable for an instance to serialize.
 */
public class OptimizedAddress implements Serializable {
    /**
     * Becomes the Address id in convertInfoToAddresses; it is boxed, so it may be null when never
     * set.
     */
    private Long route_destination_id;
    private String alias;
    private String member_id;
    private String address;
    private Boolean is_depot;
    /**
     * Boxed coordinates go straight to the Address constructor in convertInfoToAddresses, so a
     * stop without coordinates carries null into that call.
     */
    private Double lat;
    private Double lng;
    /**
     * These repeat identifiers also held on OptimizationProblemRoute; nothing here keeps the two
     * copies in sync.
     */
    private String route_id;
    private String optimization_problem_id;
    /**
     * convertInfoToAddresses follows the order of the addresses list, not this number, so the two
     * can disagree without anything here noticing.
     */
    private Long sequence_no;
    private Boolean geocoded;
    private Object preferred_geocoding;
    private Boolean failed_geocoding;
    /**
     * Starts as an empty list; setGeocodings may replace it with any list, including null.
     */
    private List<Object> geocodings = new ArrayList<Object>();
    private Long contact_id;
    /**
     * Passed as is to Address.setVisited, so null is possible when the flag was never set.
     */
    private Boolean is_visited;
    /**
     * This and the other Object-typed fields below accept any value type, so readers must check
     * the runtime type before casting.
     */
    private Object timestamp_last_visited;
    private Object customer_po;
    private Object invoice_no;
    private Object reference_no;
    private Object order_no;
    private Object weight;
    private Object cost;
    private Object revenue;
    private Object cube;
    private Object pieces;
    private Object email;
    private Object phone;
    private Long destination_note_count;
    private Long drive_time_to_next_destination;
    private Double distance_to_next_destination;
    private String channel_name;
    /**
     * The generated and plain time windows are stored separately and typed Object, so neither form
     * is converted to a number here.
     */
    private Object generated_time_window_start;
    private Object generated_time_window_end;
    private Object time_window_start;
    private Object time_window_end;
    private Long time;
    /**
     * Structured custom fields, independent of custom_fields_str_json below: setting one never
     * changes the other.
     */
    private Custom_fields custom_fields;
    /**
     * Running totals for this stop; null until set.
     */
    private Manifest manifest;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // custom fields kept as a JSON string
    private String custom_fields_str_json = "";

    public Long getRoute_destination_id() {
        return route_destination_id;
    }

    public void setRoute_destination_id(Long route_destination_id) {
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

    public String getOptimization_problem_id() {
        return optimization_problem_id;
    }

    public void setOptimization_problem_id(String optimization_problem_id) {
        this.optimization_problem_id = optimization_problem_id;
    }

    public Long getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(Long sequence_no) {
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

    public List<Object> getGeocodings() {
        return geocodings;
    }

    public void setGeocodings(List<Object> geocodings) {
        this.geocodings = geocodings;
    }

    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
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

    public Object getCustomer_po() {
        return customer_po;
    }

    public void setCustomer_po(Object customer_po) {
        this.customer_po = customer_po;
    }

    public Object getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(Object invoice_no) {
        this.invoice_no = invoice_no;
    }

    public Object getReference_no() {
        return reference_no;
    }

    public void setReference_no(Object reference_no) {
        this.reference_no = reference_no;
    }

    public Object getOrder_no() {
        return order_no;
    }

    public void setOrder_no(Object order_no) {
        this.order_no = order_no;
    }

    public Object getWeight() {
        return weight;
    }

    public void setWeight(Object weight) {
        this.weight = weight;
    }

    public Object getCost() {
        return cost;
    }

    public void setCost(Object cost) {
        this.cost = cost;
    }

    public Object getRevenue() {
        return revenue;
    }

    public void setRevenue(Object revenue) {
        this.revenue = revenue;
    }

    public Object getCube() {
        return cube;
    }

    public void setCube(Object cube) {
        this.cube = cube;
    }

    /**
     * Replaces only the JSON string form; custom_fields is left as it was.
     */
    public void setCustomFields(String customFields) {
        this.custom_fields_str_json = customFields;
    }

    /**
     * This string form, not getCustom_fields, is what convertInfoToAddresses copies into each
     * Address.
     */
    public String getCustomFields() {
        return custom_fields_str_json;
    }

    public Object getPieces() {
        return pieces;
    }

    public void setPieces(Object pieces) {
        this.pieces = pieces;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public Object getPhone() {
        return phone;
    }

    public void setPhone(Object phone) {
        this.phone = phone;
    }

    public Long getDestination_note_count() {
        return destination_note_count;
    }

    public void setDestination_note_count(Long destination_note_count) {
        this.destination_note_count = destination_note_count;
    }

    public Long getDrive_time_to_next_destination() {
        return drive_time_to_next_destination;
    }

    public void setDrive_time_to_next_destination(Long drive_time_to_next_destination) {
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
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
     * Returns the live map, not a copy, so changes made through it are seen here.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value, as HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
