/*
 * Plain serializable holder for one stop's cumulative figures (service time, travel time,
 * distance, fuel and fuel cost counted from the start) and for its projected, estimated and actual
 * timestamps. Each getter/setter pair stores or returns its field unchanged, with no validation or
 * conversion. OptimizedAddress keeps one instance through getManifest/setManifest. Keys with no
 * matching field can be kept by name in a string-keyed map.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Manifest implements Serializable
{
    /**
     * Boxed types let every figure be null when absent, so callers must null-check before unboxing
     * to long or double.
     */
    private Long running_service_time;
    private Long running_travel_time;
    private Double running_distance;
    private Double fuel_from_start;
    private Double fuel_cost_from_start;
    private Long projected_arrival_time_ts;
    private Long projected_departure_time_ts;
    /**
     * These five fields are typed Object, so any value type is accepted and readers must check the
     * runtime type before casting, unlike the projected timestamps, which are fixed to Long.
     */
    private Object actual_arrival_time_ts;
    private Object estimated_arrival_time_ts;
    private Object estimated_departure_time_ts;
    private Object time_impact;
    /**
     * Created eagerly so setAdditionalProperty never meets a null map on a fresh instance.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Fixed serialization version; changing it makes previously serialized Manifest data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1151957126945932807L;

    public Long getRunning_service_time() {
        return running_service_time;
    }

    public void setRunning_service_time(Long running_service_time) {
        this.running_service_time = running_service_time;
    }

    public Long getRunning_travel_time() {
        return running_travel_time;
    }

    public void setRunning_travel_time(Long running_travel_time) {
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

    public Long getProjected_arrival_time_ts() {
        return projected_arrival_time_ts;
    }

    public void setProjected_arrival_time_ts(Long projected_arrival_time_ts) {
        this.projected_arrival_time_ts = projected_arrival_time_ts;
    }

    public Long getProjected_departure_time_ts() {
        return projected_departure_time_ts;
    }

    public void setProjected_departure_time_ts(Long projected_departure_time_ts) {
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

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value, as HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
