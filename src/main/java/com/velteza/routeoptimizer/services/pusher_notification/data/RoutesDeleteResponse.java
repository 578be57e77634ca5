/*
 * Carries a routes-deleted event listing the ids and names of the deleted routes in two arrays,
 * plus display text. The getters hand out the arrays themselves, so a caller's changes show
 * through.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

public class RoutesDeleteResponse {
    private String[] route_ids;
    private String[] route_names;
    private String info;
    private String user_info;

    public String getInfo() {
        return info;
    }

    public String getUser_info() {
        return user_info;
    }

    public String[] getRoute_ids() {
        return route_ids;
    }

    public String[] getRoute_names() {
        return route_names;
    }
}
