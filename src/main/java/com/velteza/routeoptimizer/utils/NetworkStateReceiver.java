/*
 * Checks InternetUtils.isOnline() on every broadcast it receives. When online it starts
 * PusherNotificationService; otherwise it only logs the disconnection.
 */
package com.velteza.routeoptimizer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;

public class NetworkStateReceiver extends BroadcastReceiver{

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (InternetUtils.isOnline()) {
            Log.d(TAG, "Internet is connected");
            startPushNotificationService(context);
        } else {
            Log.d(TAG, "Internet is disconnected");
        }
    }

    /**
     * Every broadcast that finds the device online issues a new startService call through the
     * receiving context.
     */
    private void startPushNotificationService(Context context) {

        Context ctx = context;

        Intent intent = new Intent(ctx, PusherNotificationService.class);
        ctx.startService(intent);
    }

}
