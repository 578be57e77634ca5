/*
 * Represents a whole route response: identifiers, member details, trip totals and the list of
 * stops, with the planning settings nested as Parameters. Gson maps each @Expose field to the JSON
 * key of the same name. The addresses list is filled with Address objects from the data package,
 * not with AddressInfo.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4;

import com.google.gson.annotations.Expose;
import com.velteza.routeoptimizer.data.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Model corresponding to the VelteZa v4.0 protocol of route representation
 */
public class RouteInfo {

    /**
     * Route Id
     */
    @Expose
    private String route_id;
    @Expose
    private Object optimization_problem_id;
    /**
     * Starts as an empty list and has no setter, so callers change the stops through the list from
     * getAddresses; an absent key leaves it empty.
     */
    @Expose
    private List<Address> addresses = new ArrayList<>();
    @Expose
    private String member_id;
    @Expose
    private String member_email;
    @Expose
    private String channel_name;
    @Expose
    private String vehicle_alias;
    @Expose
    private String driver_alias;
    /**
     * trip_distance is a Double, mpg an Integer and gas_price text, so computing a fuel cost needs
     * gas_price parsed first; a fractional mpg such as 22.5 fails parsing.
     */
    @Expose
    private Double trip_distance;
    @Expose
    private Integer mpg;
    @Expose
    private String gas_price;
    /**
     * A Long, so durations beyond the int range parse without failing.
     */
    @Expose
    private Long route_duration_sec;
    @Expose
    private Parameters parameters;
    /**
     * Parsed into Links when the key holds an object, and left null when it is absent.
     */
    @Expose
    private Links links;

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

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_email() {
        return member_email;
    }

    public void setMember_email(String member_email) {
        this.member_email = member_email;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getVehicle_alias() {
        return vehicle_alias;
    }

    public void setVehicle_alias(String vehicle_alias) {
        this.vehicle_alias = vehicle_alias;
    }

    public String getDriver_alias() {
        return driver_alias;
    }

    public void setDriver_alias(String driver_alias) {
        this.driver_alias = driver_alias;
    }

    public Double getTrip_distance() {
        return trip_distance;
    }

    public void setTrip_distance(Double trip_distance) {
        this.trip_distance = trip_distance;
    }

    public Integer getMpg() {
        return mpg;
    }

    public void setMpg(Integer mpg) {
        this.mpg = mpg;
    }

    public String getGas_price() {
        return gas_price;
    }

    public void setGas_price(String gas_price) {
        this.gas_price = gas_price;
    }

    public Long getRoute_duration_sec() {
        return route_duration_sec;
    }

    public void setRoute_duration_sec(Long route_duration_sec) {
        this.route_duration_sec = route_duration_sec;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * Returns the field itself, not a copy, so adding or removing elements here is the only way to
     * change the stops.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

}
