/*
 * Turns one optimized route held in these response fields into the app's own models.
 * convertInfoToAddresses maps each OptimizedAddress to an Address, getPathPoints maps each Path to
 * a LatLng, and toRoute builds a Route from the route fields and its Parameters. toRoute also
 * reads the shared current route from the DataProvider singleton and, when the route ids match,
 * copies the new values onto that object, so calling it has an effect beyond its return value. The
 * other members are getter/setter pairs over the fields, plus a string-keyed map for extra named
 * values.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizationProblemRoute {
    /**
     * Log tag for the warning toRoute writes when route_time cannot be parsed.
     */
    private static final String TAG = OptimizationProblemRoute.class.getSimpleName();

    private String route_id;
    private String optimization_problem_id;

    private String channel_name;
    private String vehicle_alias;
    private String driver_alias;
    private Double trip_distance;
    private Double mpg;
    private Object gas_price;
    private Long route_duration_sec;
    private Parameters parameters;
    private Long created_timestamp;
    /**
     * Defaults to an empty list, so convertInfoToAddresses returns an empty list on a fresh
     * instance instead of failing.
     */
    private List<OptimizedAddress> addresses = new ArrayList<OptimizedAddress>();
    private Links links;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private List<Path> path = new ArrayList<Path>();
    private List<OptimizedDirection> directions = new ArrayList<OptimizedDirection>();
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int metric;

    @SerializedName("member_id")
    private long memberId;

    @SerializedName("member_email")
    private String memberEmail;

    @SerializedName("member_first_name")
    private String memberFirstName;

    @SerializedName("member_last_name")
    private String memberLastName;

    public List<Path> getPath() {
        return path;
    }

    public void setPath(List<Path> path) {
        this.path = path;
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

    public Double getMpg() {
        return mpg;
    }

    public void setMpg(Double mpg) {
        this.mpg = mpg;
    }

    public Object getGas_price() {
        return gas_price;
    }

    public void setGas_price(Object gas_price) {
        this.gas_price = gas_price;
    }

    public Long getRoute_duration_sec() {
        return route_duration_sec;
    }

    public void setRoute_duration_sec(Long route_duration_sec) {
        this.route_duration_sec = route_duration_sec;
    }

    public Long getCreated_timestamp() {
        return created_timestamp;
    }

    public void setCreated_timestamp(Long created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public List<OptimizedAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<OptimizedAddress> addresses) {
        this.addresses = addresses;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    /**
     * Builds a fresh list with one Address per OptimizedAddress, in list order, so edits to the
     * result do not change this route's addresses field. The constructor takes only the address
     * text, destination id, coordinates and alias. The visited flag and custom fields are
     * therefore set afterwards.
     */
    public ArrayList<Address> convertInfoToAddresses() {

        ArrayList<Address> addresses = new ArrayList<Address>();

        for (OptimizedAddress info : getAddresses()) {
            Address address = new Address(
                    info.getAddress(),
                    info.getRoute_destination_id(),
                    info.getLat(),
                    info.getLng(),
                    info.getAlias()
            );
            address.setVisited(info.getIs_visited());
            // Copies the JSON string form from getCustomFields, not the Custom_fields object, so
            // only the string reaches the Address.
            address.setCustomFields(info.getCustomFields());
            addresses.add(address);
        }

        return addresses;
    }

    /**
     * Converts each Path entry into a LatLng in list order. For example, two entries give a
     * two-point list, and an empty path yields an empty list.
     */
    public ArrayList<LatLng> getPathPoints() {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        for (Path p : path) {
            LatLng pathPoint = new LatLng(p.getLat(), p.getLng());
            points.add(pathPoint);
        }
        return points;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public boolean isLockLast() {
        return lockLast;
    }

    public void setLockLast(boolean lockLast) {
        this.lockLast = lockLast;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getOptimize() {
        return optimize;
    }

    public void setOptimize(String optimize) {
        this.optimize = optimize;
    }

    public String getAvoid() {
        return avoid;
    }

    public void setAvoid(String avoid) {
        this.avoid = avoid;
    }

    public String getDistance_unit() {
        return distance_unit;
    }

    public void setDistance_unit(String distance_unit) {
        this.distance_unit = distance_unit;
    }

    /**
     * These fields, like disableOptimization below, have accessors but are not read by toRoute, so
     * they do not reach the Route it builds.
     */
    private boolean roundTrip;
    private boolean lockLast;
    private String travelMode;
    private String optimize;
    private String avoid;
    private String distance_unit;

    public int getMetric() {
        return metric;
    }

    public void setMetric(int metric) {
        this.metric = metric;
    }

    public boolean isDisableOptimization() {
        return disableOptimization;
    }

    public void setDisableOptimization(boolean disableOptimization) {
        this.disableOptimization = disableOptimization;
    }

    private boolean disableOptimization;

    public long getMemberId() {
        return memberId;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public String getMemberFirstName() {
        return memberFirstName;
    }

    public String getMemberLastName() {
        return memberLastName;
    }

    /**
     * Creates a Route marked as optimized and linked, copying the name, ids, distance, member
     * details and start time/date. Parameters must be set beforehand, since params is dereferenced
     * without a null check.
     */
    public Route toRoute() {
        Route route = new Route();
        route.setOptimization(true);

        Parameters params = getParameters();

        route.setRouteName(params.getRoute_name());
        route.setRouteId(getRoute_id());
        route.setProblemID(getOptimization_problem_id());

        // A missing trip distance becomes 0.0 instead of throwing on unboxing.
        double distance = getTrip_distance() == null ? 0d : getTrip_distance();
        route.setDistance(distance);
        route.setIsLinked(true);

        route.setMemberId(memberId);
        route.setMemberEmail(memberEmail);
        route.setMemberFirstName(memberFirstName);
        route.setMemberLastName(memberLastName);

        if (params.getRoute_time() != null) {
            try {
                // route_time is parsed from its string form, so a number and a numeric string both
                // work: 3600.6 rounds to 3601. Any failure, such as a non-numeric value, is
                // logged, and the start time is left as the new Route has it.
                route.setTimeStart(Math.round(Double.valueOf(params.getRoute_time().toString())));
            } catch (Exception e) {
                Log.w(TAG, "Number format exception at time start");
            }
        }

        // Falls back to the creation timestamp when route_date is missing or 0. For example,
        // route_date 0 with created_timestamp 1500 gives 1500, while route_date 2000 gives 2000.
        // If both are absent, startDate is null.
        Long startDate = (params.getRoute_date() == null || params.getRoute_date() == 0)
                ? created_timestamp
                : params.getRoute_date();

        route.setDateStart(startDate);
        // the route timestamp is its creation date, taken from created_timestamp (0 when missing)
        long tempStamp = getCreated_timestamp() == null ? 0 : getCreated_timestamp();
        route.setTimestamp(tempStamp);


        // Matches by route id only. A null current route or a null current id counts as not
        // current, which also keeps the block below from dereferencing null.
        Route current = DataProvider.getInstance().getCurrentRoute();
        route.setCurrent (current != null && current.getRouteId() != null &&
                current.getRouteId().equals(route.getRouteId()));

        // Copies the freshly built values onto the shared current Route so holders of that object
        // see them. The returned Route is a separate new object.
        if(route.isCurrent()) {
            current.setCurrent(true);
            current.setRouteName(route.getRouteName());
            current.setOptimization(true);
            current.setProblemID(route.getProblemID());
            current.setDistance(route.getDistance());
            current.setIsLinked(true);
            current.setTimestamp(route.getTimestamp());
            current.setDateStart(route.getDateStart());
            current.setTimeStart(route.getTimeStart());
        }

        return route;
    }
}
