/*
 * Periodically samples the device location, queues each fix that differs enough from the last
 * queued one in the local database, and uploads queued records one at a time through WorkService.
 * onCreate starts location updates, listens for the send work's result broadcast and schedules a
 * repeating wakeup alarm whose period comes from setLocationTrackingPeriod or the saved account
 * settings. Each run feeds slow fixes to the geofence check and counts repeated fixes at one spot
 * to switch the update settings between staying and moving. It then sends the first queued record
 * if none is in flight; a success deletes it, and so does the fifth failure since the last
 * deletion.
 */
package com.velteza.routeoptimizer.services.current_location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.SendCurrentLocationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.work.SendCurrentLocationRequestWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.InternetUtils;
import com.velteza.routeoptimizer.utils.LocationTrackingUtils;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.UnitConversion;
import com.velteza.routeoptimizer.utils.VLLocationManager;

public class SendCurrentLocationService extends AbstractService {

    private static final String TAG = SendCurrentLocationService.class.getSimpleName();
    /**
     * Last fix that was queued; same-place fixes do not replace it, so distance is always measured
     * from the last queued point. Its speed is already converted to km/h.
     */
    private Location lastLocation;
    /**
     * Table id of the record handed to WorkService; the result handlers delete this row.
     */
    private long currentTableID;
    /**
     * Static, so the staying state and the same-place count outlive a single service instance.
     */
    private static boolean isStaying;
    private static long numberOfLocationsReceivedInTheSamePlace;
    /**
     * -1 means not loaded yet; getLocationTrackingPeriodInMs then reads the saved setting.
     */
    private static int locationTrackingPeriodInMs = -1;
    /**
     * Failures since the last deletion; reset to 0 whenever a record is removed.
     */
    private int counter;

    private static SendCurrentLocationService instance;

    @Override
    public void onCreate() {
        Log.i(TAG, "Send current location service created");
        // The location manager must exist before setAlarm, which configures it through
        // getInstance.
        VLLocationManager.createInstance(this);
        VLLocationManager.getInstance().startLocationUpdates();
        super.onCreate();
        // Send results come back on this action and reach onOkHandle or onErrorHandle.
        LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver, new IntentFilter(Work.workActionMap.get(Work.WORK_SEND_CURRENT_LOCATION)));
        initializeAlarm();
        setAlarm();
        instance = this;
    }

    private void initializeAlarm(){
        Intent intentOnAlarm = new Intent(this, SendCurrentLocationService.class);
        // The alarm restarts this service with a plain intent; cancelAlarm and setRepeating share
        // this one PendingIntent.
        alarmPendingIntent = PendingIntent.getService(this, 0, intentOnAlarm, 0);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Send current location service destroyed");
        // Only clears the reference if a newer instance has not already replaced it.
        if (instance == this) instance = null;
        // With no instance, a sign-in only saves its period; the next instance reads it there.
        locationTrackingPeriodInMs = -1;
        super.onDestroy();
        cancelAlarm();
        VLLocationManager.getInstance().stopLocationUpdates();
    }

    @Override
    protected void performAction() {
        sendCurrentLocation();
    }

    @Override
    protected void onErrorHandle(AbstractServerResponse data) {
        // A failed record stays queued and is sent again on a later run; the fifth failure drops
        // it so the queue can advance.
        if (Work.WORK_SEND_CURRENT_LOCATION == data.getWorkID()) {
            counter++;
            if (counter >= 5) {
                resetCounterAndDeleteRecord();
            }
            showToastMessage("Location sending failed.", false);
        }
    }

    @Override
    protected void onOkHandle(AbstractServerResponse data) {
        if (Work.WORK_SEND_CURRENT_LOCATION == data.getWorkID()) {
            resetCounterAndDeleteRecord();
        }
    }

    @Override
    protected String getAction() {
        return Work.workActionMap.get(Work.WORK_SEND_CURRENT_LOCATION);
    }

    public static SendCurrentLocationService getInstance() {
        return instance;
    }

    /**
     *
     * @param locationTrackingPeriodInSecond is a value given in second
     */
    public void setLocationTrackingPeriod(int locationTrackingPeriodInSecond){
        int newLocationTrackinPeriodInMs;
        // Zero or negative falls back to the default; e.g. 30 gives 30000 ms.
        if (locationTrackingPeriodInSecond > 0){
            newLocationTrackinPeriodInMs = locationTrackingPeriodInSecond * 1000;
        } else {
            newLocationTrackinPeriodInMs = LocationTrackingUtils.defaultLocationTrackingPeriodInMiliseconds;
        }
        // Rescheduling happens only on a real change, so repeating the same period leaves the
        // running alarm untouched.
        boolean periodChanged = newLocationTrackinPeriodInMs != locationTrackingPeriodInMs;
        locationTrackingPeriodInMs = newLocationTrackinPeriodInMs;
        if (periodChanged) {
            setAlarm();
        }
    }

    private static long getLocationTrackingPeriodInMs(){
        if (locationTrackingPeriodInMs < 0){
            // With no saved value the default of 60 s gives 60000 ms.
            locationTrackingPeriodInMs = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").getInt("keyUserAccountLocationTrackingPeriod", 60) * 1000;
        }
        return locationTrackingPeriodInMs;
    }

    private void sendCurrentLocation() {
        Location currentLocation = VLLocationManager.getInstance().getCurLocation();
        if (currentLocation == null) {
            showToastMessage("No current location => no location sent to the server", false);
        } else {
            // The location manager gives mph; the threshold, the log and the queued fix use km/h.
            currentLocation.setSpeed((float) UnitConversion.converSpeedInKmph(currentLocation.getSpeed()));
            // A negative speed, or one above the geofence threshold, skips the check; e.g. with a
            // 10 km/h threshold, 8 km/h is checked and 12 km/h is not.
            if (currentLocation.getSpeed() >= 0 && currentLocation.getSpeed() <= GeofenceProcessor.getInstance().getGeofenceSpeedThresholdInKmph()) {
                Log.d(GeofenceProcessor.TAG, "Geofence check. Speed is " + currentLocation.getSpeed() + " kmph");
                GeofenceProcessor.getInstance().verifyIfUserEnteredGeofenceArea(currentLocation);
            } else {
                Log.d(GeofenceProcessor.TAG, "No geofence check. Speed is " + currentLocation.getSpeed() + " kmph");
            }

            double distance = VLLocationManager.getDistanceBetweenLocations(lastLocation, currentLocation);
            // A fix counts as the same place only if a previous fix exists, that fix had a speed
            // of exactly 0 and the new one is closer than the minimum distance; the first fix is
            // therefore always queued.
            if ((distance < LocationTrackingUtils.minimumDistanceBetweenLocations && lastLocation != null && lastLocation.getSpeed() == 0)) {
                numberOfLocationsReceivedInTheSamePlace++;
                // isStaying still holds the previous run's value here; it is recomputed below.
                setUserAsStayingIfNecessary();
                showToastMessage("Current location is almost the same as previous => no location sent to the server", false);
            } else {
                setUserAsMovingIfNecessary();

                // Moving restarts the same-place count, so staying time is measured from the
                // latest queued fix.
                numberOfLocationsReceivedInTheSamePlace = 0;
                SendCurrentLocationRequestData sendCurrentLocationRequestData = constructLocationRequestData(currentLocation);
                DBAdapter.getInstance(RouteForMeApplication.getInstance()).addLocationToTemp(sendCurrentLocationRequestData);
                lastLocation = currentLocation;
            }
            // Example: 5 same-place fixes with a 60000 ms period give 300000 ms of staying time.
            isStaying = getUserStayingTimeInMs() >= LocationTrackingUtils.maxTimeInTheSameLocation;

            if (workInProgress) {
                // The record handed to WorkService is not sent again before its result arrives.
                showToastMessage("Location sending in progress => no location sent this time", false);
            } else if (InternetUtils.isOnline()) {
                // The current fix was queued above, so while offline fixes pile up and are later
                // sent one per run.
                SendCurrentLocationRequestData sendCurrentLocationRequestData = DBAdapter.getInstance(this).getFirstOfTempLocation();
                if (sendCurrentLocationRequestData == null) {
                    showToastMessage("Location queue is empty => no location has to be sent", false);
                } else {
                    // Remembered so the result handlers remove exactly the record sent.
                    currentTableID = sendCurrentLocationRequestData.getTableID();
                    showToastMessage("Sending location to the server ...", false);
                    Intent intent = new Intent(RouteForMeApplication.getInstance(), WorkService.class);
                    Work work = new SendCurrentLocationRequestWork();
                    work.setData(sendCurrentLocationRequestData);
                    intent.putExtra("DATA", work);
                    intent.setAction(work.getAction());
                    // Set before the work starts so a run that comes in before the result skips
                    // sending.
                    workInProgress = true;
                    RouteForMeApplication.getInstance().startService(intent);
                }
            } else {
                showToastMessage("No internet connection => no location has to be sent", false);
            }
        }
    }

    private void setUserAsMovingIfNecessary(){
        if (isStaying) {
            // isStaying is true here, so false is passed.
            VLLocationManager.getInstance().setMinimumTimeAndDistanceBetweenLocationUpdates(getLocationTrackingPeriodInMs(), !isStaying);
            showToastMessage("User started to move ...", false);
        }
    }

    private void setUserAsStayingIfNecessary(){
        long userStayingTime = getUserStayingTimeInMs();
        if (userStayingTime >= LocationTrackingUtils.maxTimeInTheSameLocation && !isStaying) {
            // isStaying is false here, so true is passed.
            VLLocationManager.getInstance().setMinimumTimeAndDistanceBetweenLocationUpdates(getLocationTrackingPeriodInMs(), !isStaying);
            showToastMessage("User is staying ...", false);
        }
    }

    private long getUserStayingTimeInMs(){
        // Reads the field directly; setAlarm in onCreate has already loaded it. Example: 3 fixes
        // times 60000 ms is 180000 ms.
        return numberOfLocationsReceivedInTheSamePlace * locationTrackingPeriodInMs;
    }

    private SendCurrentLocationRequestData constructLocationRequestData(Location currentLocation) {
        SendCurrentLocationRequestData sendCurrentLocationRequestData = new SendCurrentLocationRequestData();
        // Requires a current route; the route id is attached to every queued fix.
        final String routeID = DataProvider.getInstance().getCurrentRoute().getRouteId();
        sendCurrentLocationRequestData.setDevLat(currentLocation.getLatitude());
        sendCurrentLocationRequestData.setDevLon(currentLocation.getLongitude());
        sendCurrentLocationRequestData.setDevSpeed(currentLocation.getSpeed());
        // The course is always sent as 0.0.
        sendCurrentLocationRequestData.setDevCourse(0.0);
        sendCurrentLocationRequestData.setRouteID(routeID);
        // The timestamp is the time the fix was queued, not when it was sent.
        sendCurrentLocationRequestData.setTimestamp(Formatters.getFormattedCurrentTime());
        sendCurrentLocationRequestData.setAccuracy(currentLocation.getAccuracy());
        sendCurrentLocationRequestData.setAltitude(currentLocation.getAltitude());
        return sendCurrentLocationRequestData;
    }

    private void setAlarm() {
        // Cancelling first keeps only one repeating alarm active after a period change.
        cancelAlarm();
        long alarmPeriod = getLocationTrackingPeriodInMs();
        VLLocationManager.getInstance().setMinimumTimeAndDistanceBetweenLocationUpdates(alarmPeriod, isStaying);

        // The first wakeup is one full period from now; e.g. with 60000 ms it fires after 60 s and
        // then every 60 s.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmPeriod, alarmPeriod, alarmPendingIntent);
    }

    private void resetCounterAndDeleteRecord() {
        counter = 0;
        // Deletes by the id saved at send time; counter goes back to 0 for the next record.
        DBAdapter.getInstance(this).removeTempLocationByID(currentTableID);
    }
}
