package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder for the optimization parameters. No serialVersionUID is declared, so Java
 * serialization derives one from the class shape, and adding, removing or retyping a field changes
 * it. Data serialized before such a change then fails to deserialize.
 */
@SuppressWarnings("CanBeFinal")
public class Parameters implements Serializable {

    /**
     * Values such as this one are held as text, not as booleans or numbers, so compare them as
     * strings.
     */
    private String is_upload;
    /**
     * Boolean and Long fields are boxed and default to null when unset. Unboxing one in a
     * condition or in arithmetic throws NullPointerException, so check for null first.
     */
    private Boolean rt;
    private String route_name;
    private Long route_date;
    /**
     * Fields typed Object can hold a value of any type, so readers must check the runtime type
     * before casting. Java serialization of this object fails unless the value held is itself
     * Serializable.
     */
    private Object route_time;
    private String shared_publicly;
    private Boolean disable_optimization;
    private String optimize;
    private Boolean lock_last;
    /**
     * Capacity, distance limit and max duration are kept as strings. Any arithmetic on them needs
     * a parse that allows for null or non-numeric text.
     */
    private String vehicle_capacity;
    private String vehicle_max_distance_mi;
    private String distance_unit;
    private String travel_mode;
    private String avoid;
    private Object vehicle_id;
    private Object driver_id;
    private Object dev_lat;
    private Object dev_lng;
    private String route_max_duration;
    private Object route_email;
    private String route_type;
    private Boolean store_route;
    private Long metric;
    private String algorithm_type;
    private String member_id;
    private String ip;
    private Long dm;
    private Long parts;
    private Object device_id;
    private String device_type;
    private Boolean has_trailer;
    /**
     * Truck sizes and weights are untyped. The field names suggest the unit, but nothing here
     * converts or checks it.
     */
    private Object trailer_weight_t;
    private Object limited_weight_t;
    private Object weight_per_axle_t;
    private Object truck_height_meters;
    private Object truck_width_meters;
    private Object truck_length_meters;
    /**
     * Tour size bounds are untyped, and no check here keeps the min at or below the max.
     */
    private Object max_tour_size;
    private Object min_tour_size;
    /**
     * Catch-all for keys that have no field of their own. Each call to setAdditionalProperty with
     * a name already present replaces that entry. Being a HashMap, it accepts a null name and null
     * values and keeps no insertion order.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The is_upload
     */
    public String getIs_upload() {
        return is_upload;
    }

    /**
     * @param is_upload The is_upload
     */
    public void setIs_upload(String is_upload) {
        this.is_upload = is_upload;
    }

    /**
     * @return The rt
     */
    public Boolean getRt() {
        return rt;
    }

    /**
     * @param rt The rt
     */
    public void setRt(Boolean rt) {
        this.rt = rt;
    }

    /**
     * @return The route_name
     */
    public String getRoute_name() {
        return route_name;
    }

    /**
     * @param route_name The route_name
     */
    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    /**
     * @return The route_date
     */
    public Long getRoute_date() {
        return route_date;
    }

    /**
     * @param route_date The route_date
     */
    public void setRoute_date(Long route_date) {
        this.route_date = route_date;
    }

    /**
     * @return The route_time
     */
    public Object getRoute_time() {
        return route_time;
    }

    /**
     * @param route_time The route_time
     */
    public void setRoute_time(Object route_time) {
        this.route_time = route_time;
    }

    /**
     * @return The shared_publicly
     */
    public String getShared_publicly() {
        return shared_publicly;
    }

    /**
     * @param shared_publicly The shared_publicly
     */
    public void setShared_publicly(String shared_publicly) {
        this.shared_publicly = shared_publicly;
    }

    /**
     * @return The disable_optimization
     */
    public Boolean getDisable_optimization() {
        return disable_optimization;
    }

    /**
     * @param disable_optimization The disable_optimization
     */
    public void setDisable_optimization(Boolean disable_optimization) {
        this.disable_optimization = disable_optimization;
    }

    /**
     * @return The optimize
     */
    public String getOptimize() {
        return optimize;
    }

    /**
     * @param optimize The optimize
     */
    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    /**
     * @return The lock_last
     */
    public Boolean getLock_last() {
        return lock_last;
    }

    /**
     * @param lock_last The lock_last
     */
    public void setLock_last(Boolean lock_last) {
        this.lock_last = lock_last;
    }

    /**
     * @return The vehicle_capacity
     */
    public String getVehicle_capacity() {
        return vehicle_capacity;
    }

    /**
     * @param vehicle_capacity The vehicle_capacity
     */
    public void setVehicle_capacity(String vehicle_capacity) {
        this.vehicle_capacity = vehicle_capacity;
    }

    /**
     * @return The vehicle_max_distance_mi
     */
    public String getVehicle_max_distance_mi() {
        return vehicle_max_distance_mi;
    }

    /**
     * @param vehicle_max_distance_mi The vehicle_max_distance_mi
     */
    public void setVehicle_max_distance_mi(String vehicle_max_distance_mi) {
        this.vehicle_max_distance_mi = vehicle_max_distance_mi;
    }

    /**
     * @return The distance_unit
     */
    public String getDistance_unit() {
        return distance_unit;
    }

    /**
     * @param distance_unit The distance_unit
     */
    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    /**
     * @return The travel_mode
     */
    public String getTravel_mode() {
        return travel_mode;
    }

    /**
     * @param travel_mode The travel_mode
     */
    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }

    /**
     * @return The avoid
     */
    public String getAvoid() {
        return avoid;
    }

    /**
     * @param avoid The avoid
     */
    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    /**
     * @return The vehicle_id
     */
    public Object getVehicle_id() {
        return vehicle_id;
    }

    /**
     * @param vehicle_id The vehicle_id
     */
    public void setVehicle_id(Object vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    /**
     * @return The driver_id
     */
    public Object getDriver_id() {
        return driver_id;
    }

    /**
     * @param driver_id The driver_id
     */
    public void setDriver_id(Object driver_id) {
        this.driver_id = driver_id;
    }

    /**
     * @return The dev_lat
     */
    public Object getDev_lat() {
        return dev_lat;
    }

    /**
     * @param dev_lat The dev_lat
     */
    public void setDev_lat(Object dev_lat) {
        this.dev_lat = dev_lat;
    }

    /**
     * @return The dev_lng
     */
    public Object getDev_lng() {
        return dev_lng;
    }

    /**
     * @param dev_lng The dev_lng
     */
    public void setDev_lng(Object dev_lng) {
        this.dev_lng = dev_lng;
    }

    /**
     * @return The route_max_duration
     */
    public String getRoute_max_duration() {
        return route_max_duration;
    }

    /**
     * @param route_max_duration The route_max_duration
     */
    public void setRoute_max_duration(String route_max_duration) {
        this.route_max_duration = route_max_duration;
    }

    /**
     * @return The route_email
     */
    public Object getRoute_email() {
        return route_email;
    }

    /**
     * @param route_email The route_email
     */
    public void setRoute_email(Object route_email) {
        this.route_email = route_email;
    }

    /**
     * @return The route_type
     */
    public String getRoute_type() {
        return route_type;
    }

    /**
     * @param route_type The route_type
     */
    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

    /**
     * @return The store_route
     */
    public Boolean getStore_route() {
        return store_route;
    }

    /**
     * @param store_route The store_route
     */
    public void setStore_route(Boolean store_route) {
        this.store_route = store_route;
    }

    /**
     * @return The metric
     */
    public Long getMetric() {
        return metric;
    }

    /**
     * @param metric The metric
     */
    public void setMetric(Long metric) {
        this.metric = metric;
    }

    /**
     * @return The algorithm_type
     */
    public String getAlgorithm_type() {
        return algorithm_type;
    }

    /**
     * @param algorithm_type The algorithm_type
     */
    public void setAlgorithm_type(String algorithm_type) {
        this.algorithm_type = algorithm_type;
    }

    /**
     * @return The member_id
     */
    public String getMember_id() {
        return member_id;
    }

    /**
     * @param member_id The member_id
     */
    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * @return The ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip The ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * @return The dm
     */
    public Long getDm() {
        return dm;
    }

    /**
     * @param dm The dm
     */
    public void setDm(Long dm) {
        this.dm = dm;
    }

    /**
     * @return The parts
     */
    public Long getParts() {
        return parts;
    }

    /**
     * @param parts The parts
     */
    public void setParts(Long parts) {
        this.parts = parts;
    }

    /**
     * @return The device_id
     */
    public Object getDevice_id() {
        return device_id;
    }

    /**
     * @param device_id The device_id
     */
    public void setDevice_id(Object device_id) {
        this.device_id = device_id;
    }

    /**
     * @return The device_type
     */
    public String getDevice_type() {
        return device_type;
    }

    /**
     * @param device_type The device_type
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * @return The has_trailer
     */
    public Boolean getHas_trailer() {
        return has_trailer;
    }

    /**
     * @param has_trailer The has_trailer
     */
    public void setHas_trailer(Boolean has_trailer) {
        this.has_trailer = has_trailer;
    }

    /**
     * @return The trailer_weight_t
     */
    public Object getTrailer_weight_t() {
        return trailer_weight_t;
    }

    /**
     * @param trailer_weight_t The trailer_weight_t
     */
    public void setTrailer_weight_t(Object trailer_weight_t) {
        this.trailer_weight_t = trailer_weight_t;
    }

    /**
     * @return The limited_weight_t
     */
    public Object getLimited_weight_t() {
        return limited_weight_t;
    }

    /**
     * @param limited_weight_t The limited_weight_t
     */
    public void setLimited_weight_t(Object limited_weight_t) {
        this.limited_weight_t = limited_weight_t;
    }

    /**
     * @return The weight_per_axle_t
     */
    public Object getWeight_per_axle_t() {
        return weight_per_axle_t;
    }

    /**
     * @param weight_per_axle_t The weight_per_axle_t
     */
    public void setWeight_per_axle_t(Object weight_per_axle_t) {
        this.weight_per_axle_t = weight_per_axle_t;
    }

    /**
     * @return The truck_height_meters
     */
    public Object getTruck_height_meters() {
        return truck_height_meters;
    }

    /**
     * @param truck_height_meters The truck_height_meters
     */
    public void setTruck_height_meters(Object truck_height_meters) {
        this.truck_height_meters = truck_height_meters;
    }

    /**
     * @return The truck_width_meters
     */
    public Object getTruck_width_meters() {
        return truck_width_meters;
    }

    /**
     * @param truck_width_meters The truck_width_meters
     */
    public void setTruck_width_meters(Object truck_width_meters) {
        this.truck_width_meters = truck_width_meters;
    }

    /**
     * @return The truck_length_meters
     */
    public Object getTruck_length_meters() {
        return truck_length_meters;
    }

    /**
     * @param truck_length_meters The truck_length_meters
     */
    public void setTruck_length_meters(Object truck_length_meters) {
        this.truck_length_meters = truck_length_meters;
    }

    /**
     * @return The max_tour_size
     */
    public Object getMax_tour_size() {
        return max_tour_size;
    }

    /**
     * @param max_tour_size The max_tour_size
     */
    public void setMax_tour_size(Object max_tour_size) {
        this.max_tour_size = max_tour_size;
    }

    /**
     * @return The min_tour_size
     */
    public Object getMin_tour_size() {
        return min_tour_size;
    }

    /**
     * @param min_tour_size The min_tour_size
     */
    public void setMin_tour_size(Object min_tour_size) {
        this.min_tour_size = min_tour_size;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
