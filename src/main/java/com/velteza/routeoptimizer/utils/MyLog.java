/*
 * Sends info and error messages to the Android debug and error logs while the static logON switch
 * is true.
 */
package com.velteza.routeoptimizer.utils;

import android.util.Log;

public class MyLog {
	private static boolean logON = true;
	public static void info(String TAG, String info) {
		if (logON) {
		Log.d(TAG, info);
		}
	}
	public static void error(String TAG, String info) {
		if (logON) {
		Log.e(TAG, info);
		}
	}
}
