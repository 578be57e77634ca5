/*
 * Request payload for fetching one route by id. It holds a travel mode, a flag asking for a shared
 * route, and two maps of visited and departed states for unsynchronized addresses. The maps are
 * keyed by long ids with Boolean values and stored as given, so they may be null or shared with
 * the caller. All fields have plain getters and setters with no checks.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import java.util.Map;

public class GetRouteByIdRequestData implements AbstractRequestData {

    // ------------------------------------------------------
    // Private static const members
    //-------------------------------------------------------

    private static final long serialVersionUID = -8203502204162197989L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private String routeID;

    /**
     * An int code that reads 0 until setTravelMode is called.
     */
    private int travelMode;

    private Map<Long, Boolean> visitedStateForUnsynchronizedAddresses;
    private Map<Long, Boolean> departedStateForUnsynchronizedAddresses;

    /**
     * Reads false unless setSharedRouteRequested(true) is called; the setter drops the "is" prefix
     * that the field and getter use.
     */
    private boolean isSharedRouteRequested;

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID( String routeID ) {
        this.routeID = routeID;
    }

    public int getTravelMode() {
        return travelMode;
    }

    public void setTravelMode( int travelMode ) {
        this.travelMode = travelMode;
    }

    public Map<Long, Boolean> getVisitedStateForUnsynchronizedAddresses() {
        return visitedStateForUnsynchronizedAddresses;
    }

    public void setVisitedStateForUnsynchronizedAddresses( Map<Long, Boolean> visitedStateForUnsynchronizedAddresses ) {
        this.visitedStateForUnsynchronizedAddresses = visitedStateForUnsynchronizedAddresses;
    }

    public Map<Long, Boolean> getDepartedStateForUnsynchronizedAddresses() {
        return departedStateForUnsynchronizedAddresses;
    }

    public void setDepartedStateForUnsynchronizedAddresses( Map<Long, Boolean> departedStateForUnsynchronizedAddresses ) {
        this.departedStateForUnsynchronizedAddresses = departedStateForUnsynchronizedAddresses;
    }

    public boolean isSharedRouteRequested() {
        return isSharedRouteRequested;
    }

    public void setSharedRouteRequested( boolean isSharedRouteRequested ) {
        this.isSharedRouteRequested = isSharedRouteRequested;
    }
}
