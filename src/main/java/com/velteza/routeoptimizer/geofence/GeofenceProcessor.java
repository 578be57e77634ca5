/*
 * Decides from location fixes when the device has arrived at a stop on the current route, and
 * raises a note reminder for stops whose custom data asks for one. Each fix is checked on a
 * background thread. It finds the first route address whose circle or rect area, sized by the
 * route, holds the position and that is not both entered and exited. The main thread then compares
 * that address with the one from the previous fix to record exits. An entry counts only after the
 * stay reaches the time threshold. State lives in two preference stores: one holds the entered and
 * exited address id sets, the other holds a per-address entry timestamp.
 */
package com.velteza.routeoptimizer.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.CustomData;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;
import com.velteza.routeoptimizer.ui.activities.NotesActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton; the entered/exited state it writes survives restarts because it is kept
 * in preferences rather than in fields.
 */
public class GeofenceProcessor
{
  /**
   * Set lazily by getInstance and never reset.
   */
  private static GeofenceProcessor instance;

  /**
   * Gates verifyIfUserEnteredGeofenceArea; computed in the constructor and recomputed whenever
   * setGeofenceSupportedForCurrentUser is called.
   */
  private boolean isGeofenceSupportedForCurrentUser;
  
  /**
   * Result of the previous check, read and written only in onPostExecute on the main thread; a
   * change from this value to another address or to null is how leaving a stop is detected.
   */
  Address lastEnteredAddress;

  public static final int DEFAULT_GEOFENCE_ENTERED_TIME_THRESHOLD_IN_SECONDS = 60;
  /**
   * 60 * 1000 = 60000 ms; only the starting value, since the constructor replaces it with the
   * account's threshold.
   */
  public static final long GEOFENCE_ENTERED_TIME_THRESHOLD_IN_MS =
      DEFAULT_GEOFENCE_ENTERED_TIME_THRESHOLD_IN_SECONDS * 1000;
  
  private long geofenceEnteredTimeThresholdInMs = GEOFENCE_ENTERED_TIME_THRESHOLD_IN_MS;
  
  /**
   * Must be filled before setGeofenceSupportedForCurrentUser runs, which the constructor's call
   * order guarantees.
   */
  private Set<String> memberTypeSetForSupportingGeofence;

  public static final String TAG = GeofenceProcessor.class.getSimpleName();

  /**
   * Replaced by the current route's type on every scan and read by
   * isCurrentPositionInsideGeofence; any value other than "rect" in any case is treated as a
   * circle.
   */
  private String geofencePolygonType = "circle";
  public static final String GEOFENCE_TYPE_CIRCLE = "circle";
  public static final String GEOFENCE_TYPE_SQUARE = "rect";
  
  public static double DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_MPH = 3;
  /**
   * 3 * 1.60934 = 4.82802 km/h.
   */
  public static double DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_KMPH =
      DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_MPH * 1.60934;
  
  /**
   * Replaced from the account in the constructor; this class only stores and returns it and does
   * not use it in its own checks.
   */
  private double geofenceSpeedThresholdInKmph = DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_KMPH;
  
  private NotificationManager notificationManager;
  private Vibrator vibrator;

  /**
   * Holds the entered and exited id sets, the address saved while the app is in the background and
   * the name of the last address needing a note.
   */
  private Settings geofenceSettings;
  /**
   * Keyed by address id with the entry time in milliseconds, kept apart so clear() can drop every
   * timestamp without touching the id sets.
   */
  private Settings geofenceEnteredTimestampSettings;

  /**
   * Created on first play and reused, so pausing and playing again resumes the same looping sound.
   */
  private MediaPlayer alarmMediaPlayer;

  private Handler mandatoryNoteToastHandler;
  /**
   * Non-null only while the repeating toast is scheduled; null means it is stopped.
   */
  private Timer mandatoryNoteToastTimer;

  private Toast mandatoryNoteToast;

  private Gson gson;

  private GeofenceProcessor()
  {
    Log.v(TAG, "Geofence processor created");
    notificationManager =
        (NotificationManager) RouteForMeApplication.getInstance().getSystemService(
            Context.NOTIFICATION_SERVICE);
    vibrator = (Vibrator) RouteForMeApplication.getInstance().getSystemService(
                        Context.VIBRATOR_SERVICE);
    geofenceSettings = new Settings(RouteForMeApplication.getInstance(),
                                                "geofencePrefrerences");
    geofenceEnteredTimestampSettings = new Settings(RouteForMeApplication.getInstance(),
                                    "geofenceEnteredTimestampPreferences");
    // Both thresholds come from the account at creation; call the setters again if the account
    // values change later.
    setGeofenceTimeThreshold();
    setGeofenceSpeedThreshold();

    initializeGson();
    // Must precede the next line, which reads the set this fills.
    initializeMemberTypesSupportingGeofence();
    setGeofenceSupportedForCurrentUser(AccountUtils.getMemberType(), AccountUtils.getUserType());
  }

  private void initializeGson()
  {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gson = gsonBuilder.create();
  }

  /**
   * Creates the processor on the first call and returns the same object afterwards; account data
   * is read at that first call.
   */
  public static GeofenceProcessor getInstance()
  {
    if (instance == null)
    {
      instance = new GeofenceProcessor();
    }
    return instance;
  }
  
  public void verifyIfUserEnteredGeofenceArea(final Location currentLocation)
  {
    if (isGeofenceSupportedForCurrentUser)
    {
      try
      {
        // perform geofence check on background thread
        AsyncTask<Void, Void, Address> geofenceCheckAsyncTask =
            new AsyncTask<Void, Void, Address>()
            {
              @Override
              protected Address doInBackground(Void... params)
              {
                Log.v(TAG, "Verifying if current address is inside/outside geofence area");
                LatLng currentPosition = GeofenceMath.getLatLngFromLocation(currentLocation);
                // Runs the route scan, which reads the route and preferences, off the main thread.
                return getNotVisitedGeofenceEnteredAddress(currentPosition);
              }
              
              @Override
              protected void onPostExecute(Address enteredAddress)
              {
                // Outside the last area: a stop entered is marked exited, a stop only passed
                // through measures its stay anew next time.
                if (lastEnteredAddress != null && (enteredAddress == null
                    || lastEnteredAddress.getAddressID() != enteredAddress.getAddressID()))
                {
                  String lastAddressID = String.valueOf(lastEnteredAddress.getAddressID());
                  if (wasGeofenceEnteredForAddress(lastAddressID))
                  {
                    markAddressAsGeofenceExited(lastAddressID);
                  }
                  else
                  {
                    geofenceEnteredTimestampSettings.deleteKey(lastAddressID);
                  }
                }
                // Stored even when null, so the next fix compares against "outside every area".
                lastEnteredAddress = enteredAddress;
                if (enteredAddress != null)
                {
                  // Called for every fix inside an area, not only on change, because the stay time
                  // is checked again on each fix.
                  handleGeofenceEnteredEvent(enteredAddress);
                }
              }
            };
        geofenceCheckAsyncTask.execute();
      }
      catch (ExceptionInInitializerError ex)
      {
        Log.w(TAG, "ExceptionInInitializerError when creating geofence check AsyncTask");
      }
    }
    else
    {
      Log.d(TAG, "No need for verifying geofence. It is not supported for current user.");
    }
  }
  
  /* Geofence is supported for Sub-account Admin/Driver/Regional Manager
   * and also for User with Primary Account and User Type 126
   * */
  public void setGeofenceSupportedForCurrentUser(String memberType, int accountTypeId)
  {
    // && binds tighter than ||. For example, "SUB_ACCOUNT_DRIVER" with any type gives true;
    // "PRIMARY_ACCOUNT" with 126 gives true but with 125 gives false; a null member type gives
    // false.
    isGeofenceSupportedForCurrentUser =
        memberType != null
            && (memberTypeSetForSupportingGeofence.contains(memberType) || "PRIMARY_ACCOUNT"
                .equals(memberType) && accountTypeId == 126);
    Log.v(TAG, "Geofence supported for current user: " + isGeofenceSupportedForCurrentUser);
  }

  public void markAddressAsGeofenceEntered(String addressID)
  {
    // Read-modify-write of a copy of the stored set. Adding an id that is already present changes
    // nothing.
    Set<String> geofenceEnteredAddressIds =
        new HashSet<String>(geofenceSettings.getStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES"));
    geofenceEnteredAddressIds.add(addressID);
    geofenceSettings.updateStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES", geofenceEnteredAddressIds);
  }

  /**
   * Same copy-modify-write as entering; an id is only ever added here and is removed only by
   * resetGeofenceAddressIds.
   */
  public void markAddressAsGeofenceExited(String addressID)
  {
    Set<String> geofenceExitedAddressIds =
        new HashSet<String>(geofenceSettings.getStringSet("KEY_EXITED_GEOFENCE_ADDRESSES"));
    geofenceExitedAddressIds.add(addressID);
    geofenceSettings.updateStringSet("KEY_EXITED_GEOFENCE_ADDRESSES", geofenceExitedAddressIds);
  }

  /**
   * Same test as wasGeofenceEnteredForAddress.
   */
  public boolean wasGeofenceEnteredEventAlreadyHandled(String addressID)
  {
    Set<String> geofenceEnteredAddressIds =
        geofenceSettings.getStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES");
    return geofenceEnteredAddressIds.contains(addressID);
  }

  /**
   * Used by the scan to skip stops that are finished; a stop entered but not yet left still passes
   * the scan.
   */
  public boolean wasGeofenceEnteredAndExitedForAddress(String addressID)
  {
    Set<String> geofenceEnteredAddressIds =
        geofenceSettings.getStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES");
    Set<String> geofenceExitedAddressIds =
        geofenceSettings.getStringSet("KEY_EXITED_GEOFENCE_ADDRESSES");
    return geofenceEnteredAddressIds.contains(addressID)
        && geofenceExitedAddressIds.contains(addressID);
  }

  public boolean wasGeofenceEnteredButNotExitedYet(String addressID)
  {
    Set<String> geofenceEnteredAddressIds =
        geofenceSettings.getStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES");
    Set<String> geofenceExitedAddressIds =
        geofenceSettings.getStringSet("KEY_EXITED_GEOFENCE_ADDRESSES");
    return geofenceEnteredAddressIds.contains(addressID)
        && !geofenceExitedAddressIds.contains(addressID);
  }
  
  public boolean wasGeofenceEnteredForAddress(String addressID)
  {
    Set<String> geofenceEnteredAddressIds =
        geofenceSettings.getStringSet("KEY_ENTERED_GEOFENCE_ADDRESSES");
    return geofenceEnteredAddressIds.contains(addressID);
  }
  
  public void saveEnteredGeofenceAddressInBackground(String addressID)
  {
    // One key, so a later save overwrites an earlier address; read and cleared by the two methods
    // below.
    geofenceSettings.putString("KEY_ENTERED_GEOFENCE_ADDRESS_WHILE_APP_IN_BACKGROUND", addressID);
  }
  
  public String getEnteredGeofenceAddressInBackground()
  {
    return
        geofenceSettings.getString("KEY_ENTERED_GEOFENCE_ADDRESS_WHILE_APP_IN_BACKGROUND", null);
  }

  public void resetEnteredGeofenceAddressInBackground()
  {
    geofenceSettings.deleteKey("KEY_ENTERED_GEOFENCE_ADDRESS_WHILE_APP_IN_BACKGROUND");
  }
  
  final boolean isGeofenceTimeMeasuringIsStarted(String addressID)
  {
    // Stays true once a timestamp is saved, until resetGeofenceAddressIds clears it or the stop is
    // left before its stay was long enough.
    return geofenceEnteredTimestampSettings.hasKey(addressID);
  }
  
  final void saveGeofenceEnteredTimestamp(String addressID)
  {
    geofenceEnteredTimestampSettings.putLong(addressID, System.currentTimeMillis());
  }
  
  private long getGeofenceEnteredTimestamp(String addressID)
  {
    // Returns 0 when no timestamp is stored, which didUserStayEnoughInGeofnece treats as not
    // enough.
    return geofenceEnteredTimestampSettings.getLong(addressID, 0l);
  }
  
  /* We use this to check if user stayed enough in geofence area
   * and consider Geofence ENTERED event to be valid */
  private boolean didUserStayEnoughInGeofnece(String addressID)
  {
    long geofenceEnteredTimestamp = getGeofenceEnteredTimestamp(addressID);
    long timeSpenInGeofenceInMs = System.currentTimeMillis() - geofenceEnteredTimestamp;
    Log.d(TAG, "Time spent in geofence " + timeSpenInGeofenceInMs / 1000 + " seconds");
    // With a threshold of 60000 and entry at T: a fix at T+45000 gives false, at T+61000 gives
    // true; a missing timestamp (0) always gives false.
    return (geofenceEnteredTimestamp > 0l && timeSpenInGeofenceInMs >= geofenceEnteredTimeThresholdInMs);
  }
  
  public void resetGeofenceAddressIds()
  {
    // Clears all per-stop state, including every entry timestamp, so each stop can be entered
    // again.
    geofenceSettings.deleteKey("KEY_ENTERED_GEOFENCE_ADDRESSES");
    geofenceSettings.deleteKey("KEY_EXITED_GEOFENCE_ADDRESSES");
    geofenceSettings.deleteKey("KEY_LAST_GEOFENCE_ADDRESS_WITH_MANDATORY_NOTE");    
    
    geofenceEnteredTimestampSettings.clear();
  }
  
  public void setGeofenceTimeThreshold()
  {
    geofenceEnteredTimeThresholdInMs = AccountUtils.getGeofenceEnteredTimeThresholdInMiliseconds();
    Log.d(TAG, "Geofence time threshold is " + geofenceEnteredTimeThresholdInMs + " ms");
  }
  
  public void setGeofenceSpeedThreshold()
  {
    geofenceSpeedThresholdInKmph = AccountUtils.getGeofenceSpeedThresholdInKmph();
    Log.d(TAG, "Geofence speed threshold is " + geofenceSpeedThresholdInKmph + " kmph");
  }
  
  public double getGeofenceSpeedThresholdInKmph()
  {
    return geofenceSpeedThresholdInKmph;
  }

  /**
   * Returns stops in route order, so with overlapping areas the earlier address wins. Stops
   * entered but not left are still returned so that lastEnteredAddress keeps them and their exit
   * can be recorded.
   */
  final Address getNotVisitedGeofenceEnteredAddress(LatLng currentPosition)
  {
    Address geofenceEnteredAddress = null;
    if (currentPosition != null)
    {
      Route currentRoute = DataProvider.getInstance().getCurrentRoute();
      if (currentRoute != null)
      {
        // We get polygon type and size from route
        geofencePolygonType = currentRoute.getGeofencePolygonType();
        double geofencePolygonSize = currentRoute.getGeofencePolygonSize();

        List<Address> addressList = currentRoute.getAddresses();
        if (addressList != null && !addressList.isEmpty())
        {
          for (Address address : addressList)
          {
            LatLng addressPosition = address.getLatLng();
            if (isCurrentPositionInsideGeofence(currentPosition, addressPosition,
                                                geofencePolygonSize))
            {
              String addressID = String.valueOf(address.getAddressID());
              if (!wasGeofenceEnteredAndExitedForAddress(addressID))
              {
                // First address containing the current position whose geofence
                // was not both entered and exited yet
                return address;
              }
            }
          }
        }
        else
        {
          Log.d(TAG, "No geofence entered, because current route address list is EMTPY/NULL");
        }
      }
      else
      {
        Log.d(TAG, "No geofence entered, because current route is NULL");
      }
    }
    // Null when there is no position, no route, no addresses or no matching stop.
    return geofenceEnteredAddress;
  }

  final void handleGeofenceEnteredEvent(Address enteredAddress)
  {
    String addressID = String.valueOf(enteredAddress.getAddressID());
    // Handled once per stay; the stay is measured from the first fix inside.
    if (wasGeofenceEnteredForAddress(addressID))
    {
      return;
    }
    // Only the first fix inside saves a time, so the stay is measured from that fix rather than
    // restarted.
    if (!isGeofenceTimeMeasuringIsStarted(addressID))
    {
      saveGeofenceEnteredTimestamp(addressID);
    }

    /* Check first if user stayed enough in geofence area
     *  to consider geofence entered event to be real/valid */
    boolean userStayedEnough =
        didUserStayEnoughInGeofnece(addressID);
    if (!userStayedEnough)
    {
      Log.d(TAG, "User didn't stay enough in geofence area");
      return;
    }
    
    Log.d(TAG, "Handling geofence entered event");

    // Mark address as Geofence ENTERED and handle its logic
    markAddressAsGeofenceEntered(String.valueOf(enteredAddress.getAddressID()));

    if (!enteredAddress.isCustomDataEmpty())
    {
      String customFieldsString = enteredAddress.getCustomFields();
      if (customFieldsString != null)
      {
        try
        {
          // Any parse failure, or a null result making the next line throw, is caught below and
          // only logged.
          CustomData customData = gson.fromJson(customFieldsString, CustomData.class);
          if (customData.shouldOpenNotesPopup())
          {
            Log.d(TAG, "Opening notes screen ...");
            handleGeofenceEventWithNoteScreen(addressID, enteredAddress.getName());
          }
          else
          {
            Log.d(TAG,
                      "Custom data defined, but custom_trigger_open_notes_dialog field is missing");
          }
        }
        catch (Exception ex)
        {
          if (ex != null)
          {
            Log.w(TAG, "Custom fields parsing exception", ex);
          }
        }

      } 
      else
      {
        Log.d(TAG,
                  "No custom data defined for address " + enteredAddress.getName()
                      + "=> no need to show notes screen");
      }
    }
  }

  private boolean isCurrentPositionInsideGeofence(LatLng currentPosition, LatLng addressPosition,
                                                  double geofencePolygonSize)
  {
    // A null route type compares false here and so falls through to the circle test.
    if (GEOFENCE_TYPE_SQUARE.equalsIgnoreCase(geofencePolygonType))
    {
      return GeofenceMath.isPointInsideSquare(currentPosition, addressPosition, geofencePolygonSize);
    }
    else
    {
      return GeofenceMath.isPointInsideCircle(currentPosition, addressPosition, geofencePolygonSize);
    }
  }
  

  private void initializeMemberTypesSupportingGeofence()
  {    
    memberTypeSetForSupportingGeofence = new HashSet<String>();
    
    memberTypeSetForSupportingGeofence.add("SUB_ACCOUNT_ADMIN");
    memberTypeSetForSupportingGeofence.add("SUB_ACCOUNT_DRIVER");
    memberTypeSetForSupportingGeofence.add("SUB_ACCOUNT_REGIONAL_MANAGER");
  }

  private void handleGeofenceEventWithNoteScreen(String addressID, String addressName)
  {
    // Show notes screen if address has local id.
    long addressLocalId =
      DBAdapter.getInstance(RouteForMeApplication.getInstance()).getLocalAddressId(addressID);
    // With no local id (0 or less) nothing is shown, and because the stop is already marked
    // entered this is not retried.
    if (addressLocalId > 0)
    {
      Log.d(TAG, "Notes screen should be shown ...");
      // Send broadcast to show notes for the address
      Intent intent = new Intent("ACTION_SHOW_NOTES");
      intent.putExtra("INTENT_KEY_ADDRESS_ID", addressID);
      RouteForMeApplication.getInstance().sendBroadcast(intent);

      // Create a notification
      // Set intent to be executed upon notification is pressed
      Intent intentToExecuteOnNotificationPress =
          new Intent(RouteForMeApplication.getInstance(), NoteAddActivity.class);
      // Stored as a Long extra, parsed from the id string.
      intentToExecuteOnNotificationPress.putExtra("addressId", Long.valueOf(addressID));
      intentToExecuteOnNotificationPress.putExtra(
          "INTENT_KEY_OPENED_FROM_GEOFENCE", true);
      intentToExecuteOnNotificationPress.putExtra(
          "INTENT_KEY_OPENED_FROM_GEOFENCE_NOTIFICATION", true);
      // Read by the repeating toast to name the stop.
      geofenceSettings.putString("KEY_LAST_GEOFENCE_ADDRESS_WITH_MANDATORY_NOTE",
                                       addressName);
      // The notes screen opened from the notification marks this event handled.
      saveEnteredGeofenceAddressInBackground(addressID);
      // Notification, broadcast and the alarm below all use the same address.
      showNotification(addressName, PusherNotificationService.GEOFENCE_NOTIFICATION_ID, intentToExecuteOnNotificationPress);
      startAlarmAboutMandatoryNote();
    }
  }

  private void showNotification(String addressName, int notificationId,
                                Intent intentToExecuteOnNotificationPress)
  {
    Log.d(TAG, "Showing geofence entered notification ...");
    Context context = RouteForMeApplication.getInstance();
    String notificationMessage = context.getString(R.string.geofence_triggered_check_in, addressName);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setSmallIcon(R.drawable.icon);
    builder.setContentTitle(context.getString(R.string.app_name));
    builder.setContentText(notificationMessage); 

    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    // With the NotificationCompat pattern format this waits 1000 ms, vibrates 1000 ms, then waits
    // 1000 ms.
    builder.setVibrate(new long[]
    {
            1000, 1000, 1000
            });
    // Tapping the notification removes it.
    builder.setAutoCancel(true);
    addPendingIntentToBuilder(notificationId, intentToExecuteOnNotificationPress, context, builder);

    Notification notif = builder.build();
    // Display notification
    notificationManager.notify(notificationId, notif);
  }

  public void addPendingIntentToBuilder(int notificationId, 
                                        Intent intentToExecuteOnNotificationPress, 
                                        Context context, 
                                        NotificationCompat.Builder builder)
  {
    // If notification was constructed with provided @intentToExecuteOnNotificationPress then 
    // initialize PendingIntent to be fired when notification is pressed
    if (intentToExecuteOnNotificationPress != null)
    {
      PendingIntent pendingIntent =
      getNotificationPendingIntent(intentToExecuteOnNotificationPress, notificationId, context);
      // Cancels any pending intent already registered under this notification id, then builds a
      // new one so the tap carries the current extras.
      pendingIntent.cancel();
      
      pendingIntent =
          getNotificationPendingIntent(intentToExecuteOnNotificationPress, notificationId, context);
      builder.setContentIntent(pendingIntent);
    }
  }

  public PendingIntent getNotificationPendingIntent
          (Intent intentToExecuteOnNotificationPress, int notificationId, Context context)
  {
    // Add the Intent to start NoteAddActivity after the Intents
    // that open and lead to NotesActivity.
    // This ensures that navigating backward from NoteAddActivity
    // leads back to NotesActivity.
    // In other words pressing of Previous button will transfer to Note screen.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

    // Adds NotesActivity
    stackBuilder.addParentStack(NotesActivity.class);
    // Adds the Intent that starts NoteAddActivity
    stackBuilder.addNextIntent(intentToExecuteOnNotificationPress);
    // The notification id doubles as the request code, so each notification id maps to one pending
    // intent.
    return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT
            | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Sound loops and the toast repeats until pauseAlarmAboutMandatoryNote is called.
   */
  public void startAlarmAboutMandatoryNote()
  {
    playAlarmSound();
    startShowingMandatoryNoteToast();
  }
  
  public void pauseAlarmAboutMandatoryNote()
  {
    pauseAlarmSound();
    stopShowingMandatoryNoteToast();
  }
  
  private void playAlarmSound()
  {
    try
    {
      setAlarmMediaPlayer();
      // Any exception while creating or starting the player is logged and the toast still starts.
      alarmMediaPlayer.start();
    }
    catch (Exception e)
    {
      if (e != null)
      {
        Log.w(TAG, "Error while trying to play alarm sound", e);
      }
    }
  }

  private void pauseAlarmSound()
  {
    try
    {
      // Nothing to pause if no alarm was ever played.
      if (alarmMediaPlayer != null)
      {
        // Paused rather than released, so the next playAlarmSound resumes this player.
        alarmMediaPlayer.pause();
      }
    }
    catch (Exception e)
    {
      if (e != null)
      {
        Log.w(TAG, "Error while trying to pause alarm sound", e);
      }
    }
  }

  private void setAlarmMediaPlayer()
  {
    if (alarmMediaPlayer == null)
    {
      // Uses the default alarm sound
      Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
      alarmMediaPlayer = MediaPlayer.create(RouteForMeApplication.getInstance(), alarmSoundUri);
      // Looping keeps the alarm sounding until paused.
      alarmMediaPlayer.setLooping(true);
      alarmMediaPlayer.start();
    }
  }

  private void startShowingMandatoryNoteToast()
  {
    if (mandatoryNoteToastHandler == null)
    {
      mandatoryNoteToastHandler = new Handler(Looper.getMainLooper());
    }
    // Guarding on the timer keeps repeated start calls from scheduling a second task.
    if (mandatoryNoteToastTimer == null)
    {
      TimerTask mandatoryNoteToastTimerTask = new TimerTask()
        {
          @Override
          public void run()
          {
            // Timer tasks run on the timer's own thread, so toast work is posted to the main
            // looper.
            mandatoryNoteToastHandler.post(new Runnable()
            {
              @Override
              public void run()
              {
                // The toast is built once and its text refreshed on every tick.
                if (mandatoryNoteToast == null)
                {
                  mandatoryNoteToast =
                    Toast.makeText(RouteForMeApplication.getInstance(),
                   R.string.geofence_add_note_warning,
                   Toast.LENGTH_LONG);
                }
                String lastEnteredAddressNameWithMandatoryNote =
                    geofenceSettings.getString("KEY_LAST_GEOFENCE_ADDRESS_WITH_MANDATORY_NOTE", "");
                    mandatoryNoteToast.setText(RouteForMeApplication.getInstance().getString(
                    R.string.geofence_add_note_warning, lastEnteredAddressNameWithMandatoryNote));
                mandatoryNoteToast.show();
              }
            });
            // Vibrates from the timer thread on each tick.
            vibrateForMandatoryNote();
            // Hides the toast after 3000 ms of each 4000 ms period, leaving about a one-second gap
            // between showings.
            mandatoryNoteToastHandler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                if (mandatoryNoteToast != null)
                {
                  mandatoryNoteToast.cancel();
                }
              }
            }, 3000);
          }
        };

      if (mandatoryNoteToastTimer == null)
      {
        mandatoryNoteToastTimer = new Timer();
      }
      // No initial delay, so the first toast and vibration come at once, then every 4000 ms.
      mandatoryNoteToastTimer.schedule(mandatoryNoteToastTimerTask, 0, 4000);
    }
  }
  
  private void stopShowingMandatoryNoteToast()
  {
    if (mandatoryNoteToastTimer != null)
    {
      mandatoryNoteToastTimer.cancel();
      // A cancelled Timer cannot be scheduled again, so the field is cleared for the next start to
      // create a new one; toasts already posted may still show once.
      mandatoryNoteToastTimer = null;
      Log.d(TAG, "Stop showing mandatory note toast");
    }
  }
  
  private void vibrateForMandatoryNote()
  {
    if (vibrator != null)
    {
      // One 1000 ms vibration per tick, skipped when the device has no vibrator service.
      vibrator.vibrate(1000);
    }
  }
}
