package com.velteza.routeoptimizer.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.utils.AccountUtils;

/**
 * This service is used to schedule logout action
 */
public class SchedulerService extends IntentService {

    public static final String ACTION_SCHEDULED_LOGOUT = "ACTION_SCHEDULED_LOGOUT";

    private static final String TAG = "SchedulerService";
    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public SchedulerService() {
        this(TAG);
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SchedulerService(String name) {
        super(name);
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that
     * started the service. When this method returns, IntentService stops the service, as
     * appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions are ignored. Logout finishes before ACTION_LOGOUT is sent, so receivers
        // see the logged-out state.
        if (ACTION_SCHEDULED_LOGOUT.equals(intent.getAction())) {

            logout();

            sendLogoutBroadcast();
        }
    }

    private void sendLogoutBroadcast() {

        Intent intent = new Intent("ACTION_LOGOUT");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void logout() {

        Log.d(TAG, "Logging out in scheduler service ...");

        AccountUtils.logOut(this);

        // Push notifications are stopped only when their service is found running.
        if (isNotificationServiceRunning())
            stopService(new Intent(this, PusherNotificationService.class));
    }

    protected boolean isNotificationServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Integer.MAX_VALUE lists every running service returned. Matching is by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PusherNotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
