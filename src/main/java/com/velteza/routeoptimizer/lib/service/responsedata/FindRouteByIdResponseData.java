/*
 * Holds the Route and Address list from one route lookup, plus a found flag. The fields are
 * package-private, so code in the same package can also set them directly, bypassing the setters.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.data.Route;

import java.util.ArrayList;

public class FindRouteByIdResponseData implements AbstractResponseData {

    private static final long serialVersionUID = -4278703058710935512L;

    Route route;
    ArrayList<Address> addresses;

    ArrayList<Direction> directions;

    /**
     * Starts true, so a result is treated as found unless setRouteFound(false) is called
     * explicitly.
     */
    boolean isRouteFound = true;

    public FindRouteByIdResponseData() {
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setRouteFound(boolean isRouteFound) {
        this.isRouteFound = isRouteFound;
    }

    public boolean isRouteFound() {
        return isRouteFound;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }
}
