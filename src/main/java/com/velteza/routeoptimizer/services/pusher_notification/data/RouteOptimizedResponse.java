/*
 * Carries a route-optimized event: the socket id, optimization problem id, optimized route's id,
 * display text and user info, each with a plain getter and setter. The fields have no annotations,
 * so a name-based JSON mapper reads keys spelled exactly like these snake_case field names.
 * Renaming a field changes which key fills it.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

public class RouteOptimizedResponse {
    private String socket_id;
    private String optimization_problem_id;
    private String route_id;
    private String info;
    private String user_info;

    public String getSocket_id() {
        return socket_id;
    }

    public void setSocket_id(String socket_id) {
        this.socket_id = socket_id;
    }

    public String getOptimization_problem_id() {
        return optimization_problem_id;
    }

    public void setOptimization_problem_id(String optimization_problem_id) {
        this.optimization_problem_id = optimization_problem_id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }

}
