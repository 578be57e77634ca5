/*
 * Holds one shared static integer constant used across the app.
 */
package com.velteza.routeoptimizer.utils;

public class Constants {

    public final static int REQUEST_PURCHASE = 12542;
}
