/*
 * Holds one process-wide, settable geocoding service URL.
 */
package com.velteza.routeoptimizer.utils;

public class WebSocketUtils {

	public static String geocodingServiceUrl;

}
