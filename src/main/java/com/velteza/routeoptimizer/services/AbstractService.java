/*
 * Base for background services that run one unit of work per start and react to its result. Each
 * start runs the subclass's performAction on a new thread, and a shared lock serializes those runs
 * with onHandleIntent. A subclass that dispatches work registers onWorkDoneReceiver for its result
 * action. The receiver clears workInProgress and routes the response to onOkHandle or
 * onErrorHandle by its status. Helpers cancel the subclass's alarm, broadcast pending-data and
 * no-internet notices, and check storage permissions.
 */
package com.velteza.routeoptimizer.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;

/**
 * Base class for background services that perform work and handle its results
 */
public abstract class AbstractService extends NonStopIntentService {

    public static final boolean SHOW_TOAST_LOGS = false;

    private static final String TAG = AbstractService.class.getSimpleName();

    protected static final int NUMBER_OF_RETRIALS_FOR_SERVER_ERROR = 3;

    /**
     * Expects a serializable AbstractServerResponse under the "DATA" extra, and copies the
     * intent's action onto it so the handlers can tell which result arrived. Clearing
     * workInProgress before dispatch lets the next performAction send again.
     */
    protected BroadcastReceiver onWorkDoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            AbstractServerResponse data = (AbstractServerResponse) intent
                    .getSerializableExtra("DATA");
            data.setAction(intent.getAction());
            workInProgress = false;

            if (data.getStatus() == AbstractServerResponse.Statuses.OK)
                onOkHandle(data);
            else
                onErrorHandle(data);
        }
    };

    protected AlarmManager alarmManager;
    protected PendingIntent alarmPendingIntent;
    protected Handler handler;

    /**
     * Held around every performAction call, from both the onStartCommand threads and
     * onHandleIntent, so two calls never overlap on the same service instance.
     */
    private final Object performActionLock = new Object();

    /**
     * Set by a subclass when it hands a queued record to WorkService, cleared when the result
     * arrives; while set, an overlapping start does not send the same record again.
     */
    protected volatile boolean workInProgress;

    public AbstractService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        // The Handler created here binds to the thread running onCreate, which for a service is
        // the main thread, so messages posted by showToastMessage run there.
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        handler = new Handler();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregistering throws IllegalArgumentException for subclasses that never registered the
        // receiver, such as ImageEraserService, and the catch lets destruction continue.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onWorkDoneReceiver);
        } catch (IllegalArgumentException ex) {
            // skip. receiver was not registered
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (performActionLock) {
            performAction();
        }
    }

    /**
     * Runs performAction on a new thread
     *
     * @param intent    - intent
     * @param flags     - flags
     * @param startId   - start id
     * @return - if the service should be restarted
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Velteza service: onStartCommand");
        // Each start command spawns its own thread. Overlapping starts run performAction one after
        // another. START_STICKY asks the system to recreate the service after it is killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (performActionLock) {
                    performAction();
                }
            }
        }).start();
        return START_STICKY;
    }

    /**
     * Posts to the handler so the message is handled on its thread; the text is logged at info
     * level only when showToast is false, and otherwise nothing happens.
     */
    public void showToastMessage(final String toastMessage, final boolean showToast) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!showToast) {
                    Log.i(TAG, toastMessage);
                }
            }
        });
    }

    protected abstract void performAction();

    protected abstract String getAction();

    protected abstract void onErrorHandle(AbstractServerResponse data);

    protected abstract void onOkHandle(AbstractServerResponse data);

    /**
     * Does nothing until both the alarm manager from onCreate and a pending intent built by the
     * subclass exist.
     */
    protected void cancelAlarm() {
        if (alarmManager != null && alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    protected void sendPendingDataUpdateBoroadcast() {
        Intent intent = new Intent("ACTION_UPDATE_PENDING_DATA");
        sendBroadcast(intent);
    }

    protected void sendNoInternetConnectionBroadcastIfNecessary(AbstractServerResponse data) {
        if (isNoInternetConnectionError(data))
            sendNoInternetConnectionBroadcast();
    }

    protected boolean isNoInternetConnectionError(AbstractServerResponse data) {
        return data != null && data.getStatus() == AbstractServerResponse.Statuses.NO_INET;
    }

    protected void sendNoInternetConnectionBroadcast() {
        Intent intent = new Intent("ACTION_HANDLE_NO_INTERNET_CONNECTION");
        sendBroadcast(intent);
    }

    /**
     * Returns false if either the write or the read external storage permission is missing; both
     * must be granted to get true.
     */
    public boolean checkReadWriteExternalStoragePermission() {
        boolean isReadWritePermitted = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isReadWritePermitted = false;
        }
        return isReadWritePermitted;
    }
}
