package com.velteza.routeoptimizer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.services.SchedulerService;

import java.util.Calendar;

/**
 * This manager takes care of scheduling actions at the specified specific times.
 */
public class ScheduleManager {
    /**
     * -1 means no logout is scheduled. It never matches a non-negative request, so the first call
     * with a valid time always schedules.
     */
    private static final String TAG = "ScheduleManager";
    private static AlarmManager alarmManager;
    private static PendingIntent logoutIntent;
    private static int scheduledTimeAfterMidnightInSeconds = -1;

    /**
     * Schedules an auto logout at the given time.
     *
     * @param timeAfterMidnightInSeconds The time of the day (seconds after midnight) when the logout occurs.
     */
    public static void scheduleLogout(int timeAfterMidnightInSeconds) {
        // A repeat call with the time already in force returns before cancelling, so the existing
        // daily alarm is left untouched.
        if (timeAfterMidnightInSeconds == scheduledTimeAfterMidnightInSeconds) {
            Log.d(TAG, "No need to (re)schedule logout");
            return;
        }

        // Cancel any previously scheduled logout.
        if (alarmManager != null && logoutIntent != null) {
            alarmManager.cancel(logoutIntent);
        }

        if (timeAfterMidnightInSeconds < 0) {
            Log.d(TAG, "No need to schedule logout");
            scheduledTimeAfterMidnightInSeconds = -1;
            return;
        } else {
            // Store the newly scheduled time.
            scheduledTimeAfterMidnightInSeconds = timeAfterMidnightInSeconds;
        }

        final Context context = RouteForMeApplication.getInstance();

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        // Schedule the logout.
        final int hours = timeAfterMidnightInSeconds / 3600;
        final int minutes = (timeAfterMidnightInSeconds - hours * 3600) / 60;
        final int seconds = timeAfterMidnightInSeconds - hours * 3600 - minutes * 60;
        final Calendar calendar = Calendar.getInstance();
        // The first trigger is today at the given time, or tomorrow if that time has already passed.
        final long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        final long firstLogoutTriggerTime = calendar.getTimeInMillis();
        final Intent intent = new Intent(context, SchedulerService.class);
        intent.setAction("ACTION_SCHEDULED_LOGOUT");
        // Request code 0 with the same action gives a matching PendingIntent, so cancel() can
        // remove the alarm set by an earlier call.
        logoutIntent = PendingIntent.getService(context, 0, intent, 0);
        // Inexact repeating lets the system shift each daily delivery. RTC_WAKEUP uses wall-clock
        // time and wakes the device.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                firstLogoutTriggerTime,
                AlarmManager.INTERVAL_DAY,
                logoutIntent
        );

        Log.d(TAG, "Next logout scheduled at " + calendar.toString());
    }

    /**
     * Cancels any scheduled logout and forgets the scheduled time.
     */
    public static void reset() {
        // Cancel any previously scheduled logout.
        if (alarmManager != null && logoutIntent != null) {
            alarmManager.cancel(logoutIntent);
        }
        // Back to the sentinel, so the next scheduleLogout with any non-negative time schedules
        // again instead of returning early.
        scheduledTimeAfterMidnightInSeconds = -1;
    }
}
