package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * One page of a route's activity feed (work 47), filtered by the query when it is not empty.
 */
public class ActivityStreamRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String routeId;
    private int limit;
    private int offset;
    private String query;

    public ActivityStreamRequestData(String routeId, int limit, int offset, String query) {
        this.routeId = routeId;
        this.limit = limit;
        this.offset = offset;
        this.query = query;
    }

    public String getRouteId() {
        return routeId;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public String getQuery() {
        return query;
    }
}
