package com.velteza.routeoptimizer.services.pusher_notification.data;

/**
 * Payload of a stop inserted into or deleted from a route. Field names equal the JSON keys.
 */
public class InsertDestinationResponse {
    private String route_id;
    private String user_info;

    public String getRoute_id() {
        return route_id;
    }

    public String getUser_info() {
        return user_info;
    }
}
