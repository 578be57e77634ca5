/*
 * Carries an owner-change event for a route: the route id and name, the previous and new owner
 * emails, the socket id and display text, each reached through a getter and setter. None of the
 * fields carry annotations, so their snake_case names serve as the JSON keys, while the accessors
 * expose them under camel-case names.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

public class OwnerChangedResponse {
    private String socket_id;
    private String route_id;
    private String route_name;
    /**
     * Email of the member who owned the route before the change; new_member_email holds the owner
     * after it.
     */
    private String old_member_email;
    private String new_member_email;
    private String info;
    private String user_info;

    public String getSocket_id() {
        return socket_id;
    }

    public void setSocket_id(String socket_id) {
        this.socket_id = socket_id;
    }

    public String getRouteId() {
        return route_id;
    }

    public void setRotueId(String route_id) {
        this.route_id = route_id;
    }

    public String getRouteName() {
        return route_name;
    }

    public void setRotueName(String route_name) {
        this.route_name = route_name;
    }

    public void setOldMemberEmail(String old_member_email){
        this.old_member_email = old_member_email;
    }

    public String getOldMemberEmail() { return this.old_member_email;}

    public void setNewMemberEmail(String new_member_email){
        this.new_member_email = new_member_email;
    }

    public String getNewMemberEmail() { return this.new_member_email;}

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
