package com.velteza.routeoptimizer.services.pusher_notification.data;

/**
 * Payload of a changed route (note added, route updated, directions recomputed). reoptimize is
 * set when a new optimization follows, whose own event brings the route. Field names equal the
 * JSON keys.
 */
public class RouteUpdateResponse {
    private String route_id;
    private String user_info;
    private boolean reoptimize;

    public String getRoute_id() {
        return route_id;
    }

    public String getUser_info() {
        return user_info;
    }

    public boolean isReoptimize() {
        return reoptimize;
    }
}
