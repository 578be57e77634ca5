/*
 * Carries running totals and timestamps for one destination, filled by Gson from the object under
 * AddressInfo's manifest key. Fields are boxed, so an absent key stays null. Integer timestamps
 * reject values that do not fit an int, while the Object ones take any JSON value.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Manifest embedded into {@link AddressInfo}
 */
public class Manifest implements Serializable {

    /**
     * Fixed so that Java serialization still reads instances written earlier after compatible
     * edits; changing it makes those streams fail with InvalidClassException. Gson skips static
     * fields, so this value never appears in JSON.
     */
    private static final long serialVersionUID = -4843196745009863250L;

    @Expose
    private Integer running_service_time;
    @Expose
    private Integer running_travel_time;
    @Expose
    private Double running_distance;
    @Expose
    private Double fuel_from_start;
    @Expose
    private Double fuel_cost_from_start;
    /**
     * The projected timestamps are Integer, so a value beyond the int range fails parsing rather
     * than wrapping around.
     */
    @Expose
    private Integer projected_arrival_time_ts;
    @Expose
    private Integer projected_departure_time_ts;
    /**
     * The actual and estimated timestamps are Object, so a JSON number arrives as a Double and
     * must be converted before use as a whole number.
     */
    @Expose
    private Object actual_arrival_time_ts;
    @Expose
    private Object estimated_arrival_time_ts;
    @Expose
    private Object estimated_departure_time_ts;
    /**
     * Object as well; a caller must check the runtime type before casting.
     */
    @Expose
    private Object time_impact;

    /**
     * Accessors only copy references in and out; Gson uses the fields themselves, so nothing added
     * here runs during parsing.
     */
    public Integer getRunning_service_time() {
        return running_service_time;
    }

    public void setRunning_service_time(Integer running_service_time) {
        this.running_service_time = running_service_time;
    }

    public Integer getRunning_travel_time() {
        return running_travel_time;
    }

    public void setRunning_travel_time(Integer running_travel_time) {
        this.running_travel_time = running_travel_time;
    }

    public Double getRunning_distance() {
        return running_distance;
    }

    public void setRunning_distance(Double running_distance) {
        this.running_distance = running_distance;
    }

    public Double getFuel_from_start() {
        return fuel_from_start;
    }

    public void setFuel_from_start(Double fuel_from_start) {
        this.fuel_from_start = fuel_from_start;
    }

    public Double getFuel_cost_from_start() {
        return fuel_cost_from_start;
    }

    public void setFuel_cost_from_start(Double fuel_cost_from_start) {
        this.fuel_cost_from_start = fuel_cost_from_start;
    }

    public Integer getProjected_arrival_time_ts() {
        return projected_arrival_time_ts;
    }

    public void setProjected_arrival_time_ts(Integer projected_arrival_time_ts) {
        this.projected_arrival_time_ts = projected_arrival_time_ts;
    }

    public Integer getProjected_departure_time_ts() {
        return projected_departure_time_ts;
    }

    public void setProjected_departure_time_ts(Integer projected_departure_time_ts) {
        this.projected_departure_time_ts = projected_departure_time_ts;
    }

    public Object getActual_arrival_time_ts() {
        return actual_arrival_time_ts;
    }

    public void setActual_arrival_time_ts(Object actual_arrival_time_ts) {
        this.actual_arrival_time_ts = actual_arrival_time_ts;
    }

    public Object getEstimated_arrival_time_ts() {
        return estimated_arrival_time_ts;
    }

    public void setEstimated_arrival_time_ts(Object estimated_arrival_time_ts) {
        this.estimated_arrival_time_ts = estimated_arrival_time_ts;
    }

    public Object getEstimated_departure_time_ts() {
        return estimated_departure_time_ts;
    }

    public void setEstimated_departure_time_ts(Object estimated_departure_time_ts) {
        this.estimated_departure_time_ts = estimated_departure_time_ts;
    }

    public Object getTime_impact() {
        return time_impact;
    }

    public void setTime_impact(Object time_impact) {
        this.time_impact = time_impact;
    }
}
