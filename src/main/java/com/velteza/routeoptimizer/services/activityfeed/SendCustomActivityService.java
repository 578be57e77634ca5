/*
 * Sends queued custom activity records from the local database to the server one at a time,
 * polling with an alarm. Each run takes the first temporary record, remembers its table id, hands
 * it to WorkService and then waits. The result comes back through the inherited receiver,
 * registered in onCreate for the add-custom-activity action. Success deletes the record, failure
 * counts toward a five-try limit, and both re-arm the alarm that restarts this service. Polling
 * stops once the table is empty and the alarm is cancelled.
 */
package com.velteza.routeoptimizer.services.activityfeed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.AddCustomActivityRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.work.AddCustomActivityWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.ui.activities.PendingDataActivity;
import com.velteza.routeoptimizer.utils.InternetUtils;

/**
 * A service performing polling to send custom activity record from temporary DB to server
 */
public class SendCustomActivityService extends AbstractService {

    private static final String TAG = SendCustomActivityService.class.getSimpleName();

    /**
     * Table id of the record last handed to WorkService; both result handlers delete by this id,
     * so it is set before the work starts. It stays -1 until the first send.
     */
    private long currentActivityTableId = -1;

    /**
     * Reset when a record is dropped after five failures or when a record is sent successfully,
     * so each record gets its own five attempts.
     */
    private int errorCounter;

    /**
     * Delay in milliseconds between sends: 20 000, that is 20 seconds.
     */
    private long CUSTOM_ACITVITY_SENDING_PERIOD = 20 * 1000;


    @Override
    public void onCreate() {
        super.onCreate();
        // Registration comes before any send so that the result of this service's own work reaches
        // onWorkDoneReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver,
                new IntentFilter(Work.workActionMap.get(Work.WORK_ADD_CUSTOM_ACTIVITY)));
        initializeAlarm();
    }

    @Override
    protected void performAction() {
        // A record already handed to WorkService is not sent again before its result arrives.
        if (!workInProgress) {
            sendCustomActivity();
        }
    }


    @Override
    protected void onErrorHandle(AbstractServerResponse data) {
        if (data.getWorkID() == Work.WORK_ADD_CUSTOM_ACTIVITY) {
            showToastMessage("Custom activity sending failed", false);
            // With errorCounter at 4, a fifth failure brings it to 5, deletes the current record
            // and resets the counter to 0, so the next alarm moves on to the following record.
            errorCounter++;
            if (errorCounter >= 5) {
                showToastMessage("After 5 trials, custom activity " +
                        "sending failed. Remove temporary record from database", false);
                resetCounterAndDeleteRecord();
            }

            setAlarm();

            sendNoInternetConnectionBroadcastIfNecessary(data);
        }
    }

    @Override
    protected void onOkHandle(AbstractServerResponse data) {
        if (data.getWorkID() == Work.WORK_ADD_CUSTOM_ACTIVITY) {
            showToastMessage("Custom activity sent successfully ", false);
            DBAdapter.getInstance(this)
                    .removeTemporaryCustomActivityById(
                            currentActivityTableId);
            errorCounter = 0;
            sendPendingDataUpdateBoroadcast();
            setAlarm();
        }
    }

    @Override
    protected String getAction() {
        return Work.workActionMap.get(Work.WORK_ADD_CUSTOM_ACTIVITY);
    }

    private void sendCustomActivity() {
        if (InternetUtils.isOnline()) {
            AddCustomActivityRequestData
                    addCustomActivityRequestData = DBAdapter
                    .getInstance(this)
                    .getFirstTemporaryActivity();

            if (addCustomActivityRequestData != null) {
                showToastMessage("Sending custom activity ...", false);
                currentActivityTableId = addCustomActivityRequestData.getTableId();
                Intent intent = new Intent(RouteForMeApplication.getInstance(),
                        WorkService.class);
                Work work = new AddCustomActivityWork();
                work.setData(addCustomActivityRequestData);
                intent.putExtra("DATA", work);
                intent.setAction(getAction());
                workInProgress = true;
                RouteForMeApplication.getInstance().startService(intent);
                // the alarm is set again once the work result arrives

            } else {
                showToastMessage("No custom activity remained => no custom activity will be " +
                        "sent and stopping the service", false);
                // With no records left, the pending alarm is cancelled and no new one is set, so
                // polling stops until the service is started again.
                cancelAlarm();
            }
        } else {
            //If there is no internet - set new alarm for the alarm-type service to send custom data later
            showToastMessage("No internet connection => no custom data will be sent", false);
            setAlarm();

            sendNoInternetConnectionBroadcast();
        }
    }

    /**
     * Request code 0 and no flags give the same pending intent each time; AlarmManager.set with it
     * replaces any earlier alarm, and when it fires it restarts this service.
     */
    private void initializeAlarm() {
        Intent intentAlarm = new Intent(this, SendCustomActivityService.class);
        alarmPendingIntent = PendingIntent.getService(this, 0,
                intentAlarm, 0);
    }


    private void setAlarm() {
        // Starts from the current elapsed time, so while PendingDataActivity reports a full sync
        // in progress the alarm fires at once; otherwise, for example at 100 000 ms, it fires at
        // 120 000 ms.
        long alarmDelay = SystemClock.elapsedRealtime();
        if (!PendingDataActivity.isAllPendingDataSynchronizing) {
            alarmDelay += CUSTOM_ACITVITY_SENDING_PERIOD;
        }
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                alarmDelay, alarmPendingIntent);
    }

    private void resetCounterAndDeleteRecord() {
        DBAdapter.getInstance(this).
                removeTemporaryCustomActivityById(
                currentActivityTableId);

        errorCounter = 0;
    }
}
