/*
 * Declares no fields, so JSON members read into it are discarded.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4;

public class Custom_fields {
}
