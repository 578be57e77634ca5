package com.velteza.routeoptimizer.lib.service.responsedata.v4;

/**
 * The "links" object of a route. No link is read, so it keeps no keys; a non-object value fails.
 */
public class Links {
}
