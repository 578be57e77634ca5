package com.velteza.routeoptimizer.application;

import android.app.Application;
import android.app.backup.BackupManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * The application object. Its instance is the process-wide context that services, parsers and
 * helpers reach through getInstance(). Starting it starts nothing on the network.
 */
public class RouteForMeApplication extends Application {

    /**
     * Trackers the app reports screens and events to.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private static final String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

    private static RouteForMeApplication instance;

    private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public static RouteForMeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Each tracker is created once, on its first request.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }

    /**
     * Tells the backup service that the app's data changed, so it is backed up at the next
     * opportunity.
     */
    public void requestBackup() {
        new BackupManager(this).dataChanged();
    }

    /**
     * Id of the address whose geofence entry raised the mandatory-note notification, or null when
     * no such event waits to be handled.
     */
    public String getGeofenceTriggeredAddressId() {
        return GeofenceProcessor.getInstance().getEnteredGeofenceAddressInBackground();
    }

    public void markBackgroundGeofenceEventAsHandled() {
        GeofenceProcessor.getInstance().resetEnteredGeofenceAddressInBackground();
    }
}
