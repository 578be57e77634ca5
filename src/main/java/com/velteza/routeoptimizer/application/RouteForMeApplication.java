package com.velteza.routeoptimizer.application;

import android.app.Application;

/**
 * The app's process-wide Application. getInstance() gives code without a Context of its own (the
 * local store, settings) the application context.
 */
public class RouteForMeApplication extends Application {

    private static RouteForMeApplication instance;

    public static RouteForMeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
