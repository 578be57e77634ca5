package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;

/**
 * The "links" object of an optimization problem or of its route. No link is read, so it keeps no
 * keys; a non-object value fails.
 */
public class Links implements Serializable {

    private static final long serialVersionUID = -5031386745102493513L;
}
