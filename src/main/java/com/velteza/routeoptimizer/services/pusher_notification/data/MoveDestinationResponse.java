/*
 * Carries a move event that shifts one route destination from a source route to a target route,
 * plus socket id and display text, through plain getters and setters. No field carries an
 * annotation, so the field names as written act as the JSON keys. getUserInfo and setUserInfo are
 * the camel-case accessors for the user_info field.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

public class MoveDestinationResponse {
    private String socket_id;
    private String from_route_id;
    private String to_route_id;
    /**
     * Boxed, so a missing destination id reads as null rather than 0.
     */
    private Integer route_destination_id;
    private String info;
    private String user_info;

    public String getSocket_id() {
        return socket_id;
    }

    public void setSocket_id(String socket_id) {
        this.socket_id = socket_id;
    }

    public String getFrom_route_id() {
        return from_route_id;
    }

    public void setFrom_route_id(String from_route_id) {
        this.from_route_id = from_route_id;
    }

    public String getTo_route_id() {
        return to_route_id;
    }

    public void setTo_route_id(String to_route_id) {
        this.to_route_id = to_route_id;
    }

    public Integer getRoute_destination_id() {
        return route_destination_id;
    }

    public void setRoute_destination_id(Integer route_destination_id) {
        this.route_destination_id = route_destination_id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUserInfo() {
        return user_info;
    }

    public void setUserInfo(String user_info) {
        this.user_info = user_info;
    }
}
