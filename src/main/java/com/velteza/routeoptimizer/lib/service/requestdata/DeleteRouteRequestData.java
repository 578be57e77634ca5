/*
 * Request payload naming the route to delete; the id starts as an empty string, not null.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class DeleteRouteRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 7580617870354553197L;
    
    String routeID = "";

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(final String routeID) {
        this.routeID = routeID;
    }

}
