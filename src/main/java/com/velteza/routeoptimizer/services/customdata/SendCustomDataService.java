/*
 * Uploads queued custom-data edits one record at a time through WorkService, driven by a one-shot
 * wakeup alarm that restarts this service. Each run sends the first queued record if online and no
 * send is in flight, and the result arrives through the registered broadcast receiver. Success
 * removes the record, schedules the next run and broadcasts reload and pending-data updates; a
 * failure reschedules and drops the record after its fifth failure. An empty queue cancels the
 * alarm.
 */
package com.velteza.routeoptimizer.services.customdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.EditCustomDataRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.work.CustomDataEditWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.ui.activities.PendingDataActivity;
import com.velteza.routeoptimizer.utils.InternetUtils;

public class SendCustomDataService extends AbstractService {

    private final static String TAG = SendCustomDataService.class.getSimpleName();
    /**
     * Failures since the last deletion; reset to 0 when a record is removed.
     */
    private int errorCounter;
    /**
     * -1 until a record has been handed to WorkService; the result handlers delete this id.
     */
    private long currentCustomDataTableId = -1;

    /**
     * Delay between runs in ms, i.e. 60 s.
     */
    private long CUSTOM_DATA_SENDING_PERIOD = 60000;

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver,
                new IntentFilter(Work.workActionMap.get(Work.WORK_EDIT_CUSTOM_DATA)));

        // Only prepares the alarm intent; nothing is scheduled until a send is attempted or a
        // result arrives.
        initializeAlarm();
    }

    @Override
    protected void performAction() {
        // A record already handed to WorkService is not sent again before its result arrives.
        if (!workInProgress) {
            sendCustomData();
        }
    }

    @Override
    protected void onErrorHandle(AbstractServerResponse data) {
        if (data.getWorkID() == Work.WORK_EDIT_CUSTOM_DATA) {
            showToastMessage("Custom data sending failed", false);
            ++errorCounter;
            // The fifth failure removes the record so the next queued one can be tried.
            if (errorCounter >= 5) {
                showToastMessage("After 5 trials, custom data sending failed. Remove temporary record from database", false);
                resetCounterAndDeleteRecord();
            }

            // Every failure schedules another run, so the same record is retried until it succeeds
            // or reaches five failures.
            setAlarm();
            sendNoInternetConnectionBroadcastIfNecessary(data);

        }
    }

    @Override
    protected void onOkHandle(AbstractServerResponse data) {
        if (data.getWorkID() == Work.WORK_EDIT_CUSTOM_DATA) {
            showToastMessage("Custom data sent successfully ", false);
            resetCounterAndDeleteRecord();
            setAlarm();
            // Lets an open destinations screen reload after the edit is stored on the server.
            RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
            sendPendingDataUpdateBoroadcast();
        }
    }

    @Override
    protected String getAction() {
        return Work.workActionMap.get(Work.WORK_EDIT_CUSTOM_DATA);
    }

    private void sendCustomData() {
        if (InternetUtils.isOnline()) {
            EditCustomDataRequestData editCustomDataRequestData = DBAdapter.getInstance(this).getFirstTemporaryCustomData();
            if (editCustomDataRequestData != null) {
                showToastMessage("Sending custom data ...", false);
                // Saved so the result handlers delete exactly the record sent.
                currentCustomDataTableId = editCustomDataRequestData.getCustomDataTableId();
                Intent intent = new Intent(RouteForMeApplication.getInstance(), WorkService.class);
                Work work = new CustomDataEditWork();
                work.setData(editCustomDataRequestData);
                intent.putExtra("DATA", work);
                intent.setAction(getAction());
                // Set before the work starts so alarm runs before the result arrive skip sending.
                workInProgress = true;
                RouteForMeApplication.getInstance().startService(intent);
            } else {
                showToastMessage("No custom data remained => no custom data will be sent and stopping the service", false);
                // With nothing left the one-shot alarm is cancelled, so no further runs are
                // scheduled here.
                cancelAlarm();
            }
        } else {
            showToastMessage("No internet connection => no custom data will be sent", false);
            // Offline runs keep rescheduling themselves every period until the connection returns.
            setAlarm();
            sendNoInternetConnectionBroadcast();
        }
    }

    private void initializeAlarm(){
        Intent intentAlarm = new Intent(this, SendCustomDataService.class);
        alarmPendingIntent = PendingIntent.getService(this, 0, intentAlarm, 0);
    }

    private void setAlarm() {
        long alarmDelay = SystemClock.elapsedRealtime();
        // While all pending data is synchronizing the alarm fires at the current time, so the next
        // record follows at once; otherwise it fires 60 s later.
        if (!PendingDataActivity.isAllPendingDataSynchronizing) {
            alarmDelay += CUSTOM_DATA_SENDING_PERIOD;
        }
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmDelay, alarmPendingIntent);
    }

    private void resetCounterAndDeleteRecord() {
        // Deletes by the id saved at send time.
        DBAdapter.getInstance(this).removeTemporaryCustomDataById(currentCustomDataTableId);
        errorCounter = 0;
    }

}
