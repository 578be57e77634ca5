/*
 * Holds the settings a route was planned with, as Gson reads them from the parameters object of a
 * RouteInfo response or writes them back. Each field name is its JSON key, and every field carries
 * @Expose so it survives a Gson configured to skip unannotated fields. The declared types decide
 * what parsing tolerates: Integer and Long fields reject values outside their range, String fields
 * keep numbers as text, and Object fields accept any JSON shape. The accessors only copy
 * references, and Gson does not call them.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4;

import com.google.gson.annotations.Expose;

/**
 * No constructor is declared, so the implicit no-argument one is used and every field starts null
 * until JSON or a setter fills it.
 */
public class Parameters {
    /**
     * metric and algorithm_type are kept as raw numbers; this class maps neither to names nor
     * checks its range, so any meaning is up to callers.
     */
    @Expose
    private Integer metric;
    @Expose
    private Integer algorithm_type;
    @Expose
    private String member_id;
    /**
     * Typed Long rather than Integer, so values beyond the int range parse here while the
     * neighbouring Integer fields would reject them.
     */
    @Expose
    private Long ip;
    @Expose
    private Integer dm;
    @Expose
    private Integer parts;
    /**
     * device_id and device_type are Object, so their runtime type depends on the JSON: Double for
     * a number, String for text, null when absent.
     */
    @Expose
    private Object device_id;
    @Expose
    private Object device_type;
    @Expose
    private Boolean has_trailer;
    /**
     * The trailer weights and truck dimensions are Object, so a number arrives as a Double and a
     * quoted value as a String; callers must handle both before comparing limits.
     */
    @Expose
    private Object trailer_weight_t;
    @Expose
    private Object limited_weight_t;
    @Expose
    private Object weight_per_axle_t;
    @Expose
    private Object truck_height_meters;
    @Expose
    private Object truck_width_meters;
    @Expose
    private Object truck_length_meters;
    /**
     * No check ties max_tour_size to min_tour_size; either can be set or parsed without regard to
     * the other.
     */
    @Expose
    private Object max_tour_size;
    @Expose
    private Object min_tour_size;
    /**
     * Boolean fields stay null when the key is missing, so unboxing one to boolean throws
     * NullPointerException in that case; comparing with Boolean.TRUE treats missing as false.
     */
    @Expose
    private Boolean is_upload;
    @Expose
    private Boolean rt;
    @Expose
    private String route_name;
    /**
     * route_date and route_time have different types and parse differently: a fractional or
     * over-range route_date fails, while route_time takes any JSON value.
     */
    @Expose
    private Integer route_date;
    @Expose
    private Object route_time;
    @Expose
    private Boolean shared_publicly;
    @Expose
    private Boolean disable_optimization;
    /**
     * optimize is free text, and nothing here checks it against a fixed set of values.
     */
    @Expose
    private String optimize;
    @Expose
    private Boolean lock_last;
    /**
     * Capacity and maximum distance are Object, so numeric work on them needs a type check and a
     * conversion from Double or String.
     */
    @Expose
    private Object vehicle_capacity;
    @Expose
    private Object vehicle_max_distance_mi;
    /**
     * distance_unit and travel_mode are plain Strings that this class never validates.
     */
    @Expose
    private String distance_unit;
    @Expose
    private String travel_mode;
    @Expose
    private String avoid;
    /**
     * vehicle_id and driver_id are kept as text even when the JSON sends numbers, since Gson reads
     * a number into a String field as its digits.
     */
    @Expose
    private String vehicle_id;
    @Expose
    private String driver_id;
    /**
     * Unlike AddressInfo's Double lat and lng, these are Object, so a numeric coordinate arrives
     * as a Double but a quoted one stays a String.
     */
    @Expose
    private Object dev_lat;
    @Expose
    private Object dev_lng;
    /**
     * route_max_duration and route_email are Object, so callers must check the type before use.
     */
    @Expose
    private Object route_max_duration;
    @Expose
    private Object route_email;
    @Expose
    private String route_type;
    @Expose
    private Boolean store_route;

    /**
     * Accessors appear in a different order from the fields; Gson works from the fields, so
     * reordering accessors has no effect on the JSON.
     */
    public Boolean getIs_upload() {
        return is_upload;
    }

    public void setIs_upload(Boolean is_upload) {
        this.is_upload = is_upload;
    }

    public Boolean getRt() {
        return rt;
    }

    public void setRt(Boolean rt) {
        this.rt = rt;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public Integer getRoute_date() {
        return route_date;
    }

    public void setRoute_date(Integer route_date) {
        this.route_date = route_date;
    }

    public Object getRoute_time() {
        return route_time;
    }

    public void setRoute_time(Object route_time) {
        this.route_time = route_time;
    }

    public Boolean getShared_publicly() {
        return shared_publicly;
    }

    public void setShared_publicly(Boolean shared_publicly) {
        this.shared_publicly = shared_publicly;
    }

    public Boolean getDisable_optimization() {
        return disable_optimization;
    }

    public void setDisable_optimization(Boolean disable_optimization) {
        this.disable_optimization = disable_optimization;
    }

    public String getOptimize() {
        return optimize;
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public Boolean getLock_last() {
        return lock_last;
    }

    public void setLock_last(Boolean lock_last) {
        this.lock_last = lock_last;
    }

    public Object getVehicle_capacity() {
        return vehicle_capacity;
    }

    public void setVehicle_capacity(Object vehicle_capacity) {
        this.vehicle_capacity = vehicle_capacity;
    }

    public Object getVehicle_max_distance_mi() {
        return vehicle_max_distance_mi;
    }

    public void setVehicle_max_distance_mi(Object vehicle_max_distance_mi) {
        this.vehicle_max_distance_mi = vehicle_max_distance_mi;
    }

    public String getDistance_unit() {
        return distance_unit;
    }

    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }

    public String getAvoid() {
        return avoid;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public Object getDev_lat() {
        return dev_lat;
    }

    public void setDev_lat(Object dev_lat) {
        this.dev_lat = dev_lat;
    }

    public Object getDev_lng() {
        return dev_lng;
    }

    public void setDev_lng(Object dev_lng) {
        this.dev_lng = dev_lng;
    }

    public Object getRoute_max_duration() {
        return route_max_duration;
    }

    public void setRoute_max_duration(Object route_max_duration) {
        this.route_max_duration = route_max_duration;
    }

    public Object getRoute_email() {
        return route_email;
    }

    public void setRoute_email(Object route_email) {
        this.route_email = route_email;
    }

    public String getRoute_type() {
        return route_type;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

    public Boolean getStore_route() {
        return store_route;
    }

    public void setStore_route(Boolean store_route) {
        this.store_route = store_route;
    }

    public Integer getMetric() {
        return metric;
    }

    public void setMetric(Integer metric) {
        this.metric = metric;
    }

    public Integer getAlgorithm_type() {
        return algorithm_type;
    }

    public void setAlgorithm_type(Integer algorithm_type) {
        this.algorithm_type = algorithm_type;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * Returns the boxed Long, which is null when the key was absent, so unboxing it to long
     * without a check can throw.
     */
    public Long getIp() {
        return ip;
    }

    public void setIp(Long ip) {
        this.ip = ip;
    }

    public Integer getDm() {
        return dm;
    }

    public void setDm(Integer dm) {
        this.dm = dm;
    }

    public Integer getParts() {
        return parts;
    }

    public void setParts(Integer parts) {
        this.parts = parts;
    }

    public Object getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Object device_id) {
        this.device_id = device_id;
    }

    public Object getDevice_type() {
        return device_type;
    }

    public void setDevice_type(Object device_type) {
        this.device_type = device_type;
    }

    public Boolean getHas_trailer() {
        return has_trailer;
    }

    public void setHas_trailer(Boolean has_trailer) {
        this.has_trailer = has_trailer;
    }

    public Object getTrailer_weight_t() {
        return trailer_weight_t;
    }

    public void setTrailer_weight_t(Object trailer_weight_t) {
        this.trailer_weight_t = trailer_weight_t;
    }

    public Object getLimited_weight_t() {
        return limited_weight_t;
    }

    public void setLimited_weight_t(Object limited_weight_t) {
        this.limited_weight_t = limited_weight_t;
    }

    public Object getWeight_per_axle_t() {
        return weight_per_axle_t;
    }

    public void setWeight_per_axle_t(Object weight_per_axle_t) {
        this.weight_per_axle_t = weight_per_axle_t;
    }

    public Object getTruck_height_meters() {
        return truck_height_meters;
    }

    public void setTruck_height_meters(Object truck_height_meters) {
        this.truck_height_meters = truck_height_meters;
    }

    public Object getTruck_width_meters() {
        return truck_width_meters;
    }

    public void setTruck_width_meters(Object truck_width_meters) {
        this.truck_width_meters = truck_width_meters;
    }

    public Object getTruck_length_meters() {
        return truck_length_meters;
    }

    public void setTruck_length_meters(Object truck_length_meters) {
        this.truck_length_meters = truck_length_meters;
    }

    public Object getMax_tour_size() {
        return max_tour_size;
    }

    public void setMax_tour_size(Object max_tour_size) {
        this.max_tour_size = max_tour_size;
    }

    /**
     * Like the other Object getters, this returns the stored value unchanged, so the caller sees
     * the Double or String that Gson produced.
     */
    public Object getMin_tour_size() {
        return min_tour_size;
    }

    public void setMin_tour_size(Object min_tour_size) {
        this.min_tour_size = min_tour_size;
    }
}
