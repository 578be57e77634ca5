/*
 * Carries a destinations-updated event naming the changed route and its display text. Gson maps
 * the info, user_info and route_id keys onto read-only fields, which stay null when a key is
 * absent.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

import com.google.gson.annotations.SerializedName;

public class UpdateDestinationsResponse {
    @SerializedName("info")
    private String info;
    @SerializedName("user_info")
    private String userInfo;
    @SerializedName("route_id")
    private String routeId;

    public String getInfo() {
        return info;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getRouteId() {
        return routeId;
    }
}
