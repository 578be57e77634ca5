/*
 * Carries a departure event for one destination of a route: the route and address ids, the
 * destination's name, the departed status and display text. Every value, was_departed included, is
 * kept as the raw string from the JSON, so callers must interpret the departed status themselves.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

import com.google.gson.annotations.SerializedName;

public class MarkDestinationDepartedResponse {
    @SerializedName("route_id") private String routeId;
    @SerializedName("address_id") private String addressId;
    @SerializedName("destination_name") private String destinationName;
    @SerializedName("was_departed") private String wasDeparted;
    @SerializedName("info") private String info;
    @SerializedName("user_info") private String userInfo;

    public String getRouteId() {
        return routeId;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getWasDeparted() {
        return wasDeparted;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getInfo() {
        return info;
    }
}
