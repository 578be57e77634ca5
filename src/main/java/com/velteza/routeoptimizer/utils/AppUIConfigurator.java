package com.velteza.routeoptimizer.utils;

/**
 * UI options the server turns on or off for the signed-in account (set from the login reply).
 * Both are on until a reply says otherwise.
 */
public class AppUIConfigurator {

    public static boolean isLongPressEnabled = true;

    public static boolean isVisitedDepartedEnabled = true;

    private AppUIConfigurator() {
    }
}
