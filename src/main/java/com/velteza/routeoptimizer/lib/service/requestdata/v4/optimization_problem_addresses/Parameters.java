/*
 * Settings object sent as the parameters field of OptimizationProblemOptimizeData, whose Gson
 * annotations show it is serialized with Gson. No field here is annotated, so each JSON key is the
 * field name itself, and renaming a field changes the wire key. Several accessors are named
 * differently from their fields, so search by field name when tracing a key. Wrapper Booleans stay
 * null until set and are left out by Gson's default null handling. Primitives are always written.
 */
package com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses;

import java.io.Serializable;

public class Parameters implements Serializable {

    private static final long serialVersionUID = -1589377060395703332L;
    private String algorithm_type;
    /**
     * Boolean wrapper rather than boolean, so "not set" (null, omitted) is distinct from an
     * explicit false.
     */
    private Boolean disable_optimization;

    /**
     * Written under the key rt but reached through setRoundtrip/getRoundtrip, so the accessor name
     * does not match the JSON key.
     */
    private Boolean rt;
    /**
     * Written under lock_last; its accessors are setLastStop/getLastStop.
     */
    private Boolean lock_last;
    private String avoid;
    private String route_date;
    private String route_name;
    private String device_type;
    private String distance_unit;
    private String member_id;
    private String optimize;
    private String remote_ip;
    private String route_max_duration;
    /**
     * Primitive long, so it starts at 0 and is sent as 0 even when never set, unlike the nullable
     * fields around it.
     */
    private long route_time;
    private String store_route;
    private String travel_mode;
    private String vehicle_capacity;
    private String vehicle_max_distance_mi;
    /**
     * Starts at 4 rather than 0, so every request carries 4 here unless setMetric is called.
     */
    private int metric = 4;

    public Boolean getDisable_optimization() {
        return disable_optimization;
    }

    public void setDisable_optimization(Boolean disable_optimization) {
        this.disable_optimization = disable_optimization;
    }

    public void setRoundtrip(Boolean rt) {
        this.rt = rt;
    }

    public Boolean getRoundtrip() {
        return rt;
    }

    public void setLastStop(Boolean lockLast) {
        this.lock_last = lockLast;
    }

    public Boolean getLastStop() {
        return lock_last;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    public String getAvoid() {
        return avoid;
    }

    public String getRoute_date() {
        return route_date;
    }

    public void setRoute_date(String route_date) {
        this.route_date = route_date;
    }

    /**
     * Reads route_name; the accessor pair uses camelCase while the key stays route_name.
     */
    public String getRouteName() {
        return route_name;
    }

    public void setRouteName(String routeName) {
        this.route_name = routeName;
    }

    public String getAlgorithm_type() {
        return algorithm_type;
    }

    public void setAlgorithm_type(String algorithm_type) {
        this.algorithm_type = algorithm_type;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDistance_unit() {
        return distance_unit;
    }

    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getOptimize() {
        return optimize;
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public String getRemote_ip() {
        return remote_ip;
    }

    public void setRemote_ip(String remote_ip) {
        this.remote_ip = remote_ip;
    }

    public String getRoute_max_duration() {
        return route_max_duration;
    }

    public void setRoute_max_duration(String route_max_duration) {
        this.route_max_duration = route_max_duration;
    }

    public long getRoute_time() {
        return route_time;
    }

    public void setRoute_time(long route_time) {
        this.route_time = route_time;
    }

    public String getStore_route() {
        return store_route;
    }

    public void setStore_route(String store_route) {
        this.store_route = store_route;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }

    public String getVehicle_capacity() {
        return vehicle_capacity;
    }

    public void setVehicle_capacity(String vehicle_capacity) {
        this.vehicle_capacity = vehicle_capacity;
    }

    public String getVehicle_max_distance_mi() {
        return vehicle_max_distance_mi;
    }

    public void setVehicle_max_distance_mi(String vehicle_max_distance_mi) {
        this.vehicle_max_distance_mi = vehicle_max_distance_mi;
    }

    public int getMetric() {
        return metric;
    }

    public void setMetric(int metric) {
        this.metric = metric;
    }
}
