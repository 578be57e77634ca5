/*
 * Reports whether the device has a connected active network, using the application instance's
 * connectivity service so callers need no Context.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;

public class InternetUtils {
    final private static String TAG = "InternetUtils";

    public static boolean isOnline() {
        boolean isOlineRes = false;

        ConnectivityManager conManager = (ConnectivityManager) RouteForMeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, a network not yet connected, or a caught exception
        // each leave the result false.
        if (conManager != null) {
            try {
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    isOlineRes = true;
                } else {
                    isOlineRes = false;
                }

            } catch (Exception e) {
                Log.w(TAG, "InternetUtils.isOnline() exception");
            }
        }

        return isOlineRes;
    }
}
