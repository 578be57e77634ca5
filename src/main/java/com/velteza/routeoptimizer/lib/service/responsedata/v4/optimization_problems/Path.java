package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;

/**
 * One point of an optimized route's path: {"lat": number, "lng": number}.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 3937386911519316374L;

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
