package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;

/**
 * One entry of an optimized route's "directions". Directions are read from the route view, not
 * from here, so it keeps no keys; a non-object value fails.
 */
public class OptimizedDirection implements Serializable {

    private static final long serialVersionUID = -1189421437125309452L;
}
