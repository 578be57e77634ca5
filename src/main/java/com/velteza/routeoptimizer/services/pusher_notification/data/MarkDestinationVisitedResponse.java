/*
 * Carries a visited event for one destination, with a plain getter and setter for each field:
 * socket id, route, address id, visited status in two forms, destination name and display text.
 * The fields carry no serialization annotations. A name-based JSON mapper would therefore match
 * keys spelled exactly like the snake_case field names, and renaming a field would change the key
 * it reads.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

public class MarkDestinationVisitedResponse {
    private String socket_id;
    private String route_id;
    /**
     * Boxed Integer, so an absent address id stays null rather than 0; unboxing it without a check
     * throws NullPointerException.
     */
    private Integer address_id;
    /**
     * The visited status comes twice, as text here and as a boxed number in is_visited, and this
     * class keeps the two apart without reconciling them.
     */
    private String was_visited;
    private Integer is_visited;
    private String destination_name;
    private String info;
    private String user_info;

    public String getSocket_id() {
        return socket_id;
    }

    public void setSocket_id(String socket_id) {
        this.socket_id = socket_id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public Integer getAddress_id() {
        return address_id;
    }

    public void setAddress_id(Integer address_id) {
        this.address_id = address_id;
    }

    public String getWas_visited() {
        return was_visited;
    }

    public void setWas_visited(String was_visited) {
        this.was_visited = was_visited;
    }

    public Integer getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(Integer is_visited) {
        this.is_visited = is_visited;
    }

    public String getDestination_name() {
        return destination_name;
    }

    public void setDestination_name(String destination_name) {
        this.destination_name = destination_name;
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
