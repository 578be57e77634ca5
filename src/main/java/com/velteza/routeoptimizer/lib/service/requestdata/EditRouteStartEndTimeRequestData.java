/*
 * Names a route and carries its new start date and start time as two separate longs, each set
 * through its setter. Either number left unset stays 0, and the route id stays null.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * A route's new start date and time (work 40).
 */
public class EditRouteStartEndTimeRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String routeId;
    private long startTime;
    private long startDate;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
