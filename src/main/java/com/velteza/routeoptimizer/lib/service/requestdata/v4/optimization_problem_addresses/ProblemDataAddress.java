/*
 * One stop in an optimization request, serialized by Gson. Most keys are the snake_case field
 * names as written. Only the two curbside coordinates are renamed, through @SerializedName. All
 * values start null, so Gson by default leaves unset ones out.
 */
package com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProblemDataAddress implements Serializable {

    private static final long serialVersionUID = 2106490965890807820L;

    private String address;
    private String is_depot;
    /**
     * Latitude and longitude are kept as strings, so any number formatting is up to the caller and
     * is sent unchanged.
     */
    private String lat;
    private String lng;
    /**
     * Serialized as sequence_no but set and read through setSequence/getSequence; it is an Integer
     * so that an unset sequence is omitted rather than sent as 0.
     */
    private Integer sequence_no;
    private String alias;
    private String route_id;
    /**
     * Long wrapper, so null (absent) is distinct from 0.
     */
    private Long route_destination_id;

    /**
     * Java-side camelCase mapped to the snake_case key curbside_lat; curbsideLng below follows the
     * same pattern.
     */
    @SerializedName("curbside_lat")
    private String curbsideLat;

    @SerializedName("curbside_lng")
    private String curbsideLng;

    private String priority;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public Long getRoute_destination_id() {
        return route_destination_id;
    }

    public void setRoute_destination_id(Long route_destination_id) {
        this.route_destination_id = route_destination_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_depot() {
        return is_depot;
    }

    public void setIs_depot(String is_depot) {
        this.is_depot = is_depot;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setSequence(Integer sequence) {
        this.sequence_no = sequence;
    }

    public Integer getSequence() {
        return sequence_no;
    }

    public String getCurbsideLat() {
        return curbsideLat;
    }

    public void setCurbsideLat(String curbsideLat) {
        this.curbsideLat = curbsideLat;
    }

    public String getCurbsideLng() {
        return curbsideLng;
    }

    public void setCurbsideLng(String curbsideLng) {
        this.curbsideLng = curbsideLng;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
