/*
 * Turns stored setting ids and flags into the strings and booleans the rest of the app reads, such
 * as travel mode, distance unit, optimization target and what to avoid. Every getter reads one of
 * two named stores: account values through getSettings, preferences through getSettingsPref. Only
 * the round-trip flag can come from elsewhere, from DataProvider's current route.
 */
package com.velteza.routeoptimizer.utils;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;

public class AppGeneralDataUtil {

    public static String getTravelMode() {
        int travelModeID = getSettingsPref().getInt("keySettingsTravelMode", 0);
        // Only id 0 maps to Driving; every other stored id, including unexpected ones, gives
        // Walking.
        return travelModeID == 0 ? "Driving" : "Walking";
    }
    public static String getDistanceUnit() {
        // Same two-way mapping as travel mode: 0 gives mi, any other id gives km.
        int distanceUnitID = getSettingsPref().getInt("keySettingsDisntnceUnit", 0);
        return distanceUnitID == 0 ? "mi" : "km";
    }
    public static String getApiKey() {
        return getSettings().getString("keyUserAccountApiKey",
                "YOUR_API_KEY");
    }
    public static String getDeviceType() {
        return AppUtils.isTablet(RouteForMeApplication.getInstance()) ? "android_tablet" : "android_phone";
    }
    public static String getMemberID() {
        // An unset id reads as 0L, so the result is then the string "0".
        Long memberId = getSettings().getLong("keyUserAccountMemberId", 0L);
        return String.valueOf(memberId);
    }

    public static String getOptimizedFor() {
        int optimizeFor = getSettingsPref().getInt("keySettingsOptimizationFor", 0);
        String optimizedFor = "Distance";
        // Values outside 0 to 2 fall through the empty default and keep Distance, the same result
        // as 0.
        switch (optimizeFor) {
            case 0:
                optimizedFor = "Distance";
                break;
            case 1:
                optimizedFor = "Time";
                break;
            case 2:
                optimizedFor = "timeWithTraffic";
                break;
            default:
                break;
        }
        return optimizedFor;
    }

    public static String getAvoid() {
        // Unset means no restrictions (4), the default SettingsFragment shows.
        int avoidIndex = getSettingsPref().getInt("keySettingsAvoid", 4);
        String avoid = "";
        // With no default branch, an index outside 0 to 4 also leaves the empty string.
        switch (avoidIndex) {
            case 0:
                avoid = "Highways";
                break;
            case 1:
                avoid = "minimizeHighways";
                break;
            case 2:
                avoid = "Tolls";
                break;
            case 3:
                avoid = "minimizeTolls";
                break;
            case 4:
                avoid = "";
                break;
        }
        return avoid;
    }

    public static Boolean getLastStop() {
        return getSettingsPref().getBoolean("keySettingsLastStop", false);
    }

    public static Boolean getRoundtrip() {
        Boolean roundTrip = false;
        Route cr = DataProvider.getInstance().getCurrentRoute();
        // A saved route, one with an id, carries its own round-trip flag, which wins over the
        // preference; a missing or unsaved route falls back to the stored setting.
        if (cr != null && cr.getRouteId() != null) {
            roundTrip = cr.isRoundTrip();
        } else {
            roundTrip = getSettingsPref().getBoolean("keySettingsRountrip", false);
        }
        return roundTrip;
    }

    private static Settings getSettings() {
        // A new Settings is built on every call; account data and preferences sit in separate
        // stores, so each key has to be read through the matching helper.
        return new Settings(RouteForMeApplication.getInstance(),
                "settingsUserAccount");
    }

    private static Settings getSettingsPref() {
        return new Settings(RouteForMeApplication.getInstance(),
                "settingsUserPreferences");
    }
    

}
