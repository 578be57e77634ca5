/*
 * Conversion factors between speed, distance and time units, plus the km/h-to-mph helpers built on
 * them.
 */
package com.velteza.routeoptimizer.utils;

public class UnitConversion {

    public static final double MPS_TO_KMPH = 3.6;
    public static final double KMPH_TO_MPH = 0.621371192;
    public static final double MILE_TO_KM = 1.60934;
    public static final int MILISECOND_TO_SECOND = 1000;
    public static final int MINUTE_TO_SECOND = 60;
    public static final int HOUR_TO_SECOND = 3600;
    public static final int DAY_TO_SECOND = 86400;
    public static final int DAY_TO_MILISECOND = 86400000;

    /**
     * Example: 100 km/h × 0.621371192 gives about 62.137 mph.
     */
    public static double convertSpeedToMph(double speedInKmph) {
        return KMPH_TO_MPH * speedInKmph;
    }

    /**
     * Inverse of the mph conversion: 62.137 mph / 0.621371192 gives about 100 km/h.
     */
    public static double converSpeedInKmph(double speedInMph) {
        return speedInMph / KMPH_TO_MPH;
    }

}
