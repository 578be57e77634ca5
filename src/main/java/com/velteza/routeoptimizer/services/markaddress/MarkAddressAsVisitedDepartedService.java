/*
 * Retries the mark-visited and mark-departed requests that are stored as temporary address records
 * in the database, one record at a time. An alarm restarts the service, and performAction takes
 * the first record. If its encoded data is already in flight, nothing is sent; otherwise the
 * service stores its table id and starts WorkService with a visited or departed work item. On
 * success, onOkHandle deletes the record and resets the shared failure counter. On error,
 * onErrorHandle raises the counter, except for no-connection errors, and drops the record at
 * three. Each outcome re-arms the alarm, and an empty table cancels it.
 */
package com.velteza.routeoptimizer.services.markaddress;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.MarkDestinationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.MarkAddressDepartedDeferredWork;
import com.velteza.routeoptimizer.lib.service.work.MarkDestinationVisitedDeferredWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.ui.activities.PendingDataActivity;
import com.velteza.routeoptimizer.utils.InternetUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkAddressAsVisitedDepartedService extends AbstractService
{
	
	private static final String TAG = MarkAddressAsVisitedDepartedService.class.getSimpleName();
	
	/**
	 * Delay in milliseconds (10 seconds) that setAlarm adds to the alarm time, unless all pending
	 * data is being synchronized.
	 */
	private final static int SERVICE_REPEAT_TIME = 10000;
	
	/**
	 * Static, so the failure count is shared by every instance; it returns to 0 when a record is
	 * sent or dropped.
	 */
	private static volatile int counter = 0;
		
	//Encoded request data currently being sent. An entry is removed after its sending succeeds,
	//and the whole list is cleared if sending fails.
	private static List<String> encodedRequestDataInProgress = new ArrayList<String>();

	/**
	 * Table id of the record last handed to WorkService; both the success path and the
	 * three-failure path delete by this id, so it must be set before the request starts.
	 */
	private long currentTableID;
		

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "Service created");

		// Both deferred actions are registered, so results of either operation reach onOkHandle
		// and onErrorHandle.
		LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver, new IntentFilter(Work.workActionMap.get(Work.WORK_MARK_DESTINATION_VISITED_DEFERRED)));
		LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver, new IntentFilter(Work.workActionMap.get(Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED)));
				
		// initializeAlarm has to run before setAlarm, because setAlarm schedules the
		// alarmPendingIntent built here.
		initializeAlarm();
		setAlarm();
	}
	
	@Override
	protected void performAction()
	{
		sendMarkDestinationAsVisitedDepartedRequest();
	}
	
	@Override
	protected void onErrorHandle(AbstractServerResponse data)
	{
		if (data.getWorkID() == Work.WORK_MARK_DESTINATION_VISITED_DEFERRED || data.getWorkID() == Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED) //this is deferred work
		{
			//Error occurred => ensure that no request is marked as running anymore
			resetEncodedRequestDataInProgress();
			
			// No-connection errors do not count towards the limit, so a record is not dropped just
			// because the device was offline.
			if (!isNoInternetConnectionError(data))
			{
				counter++;
				showToastMessage("Error counter increased to " + counter, false);
			}

			showToastMessage("Mark as visited/departed failed", false);
			// Example: the third counted failure brings counter to 3, so the record is deleted and
			// counter goes back to 0.
			if (counter >= 3)
			{
				showToastMessage("After 3 trials, mark as visited/departed failed. Remove temporary record from database", false);
				resetCounterAndDeleteRecord();
				sendPendingDataUpdateBoroadcast();
			}
			
			// The alarm is re-armed in every error case, so the same record (or the next one, if
			// it was dropped) is tried again.
			setAlarm();
			
			sendNoInternetConnectionBroadcastIfNecessary(data);
		}
		
	}
	
	/**
	 * Clearing the list lets the next run resend any record whose request never reported success.
	 */
	public static void resetEncodedRequestDataInProgress()
	{
		if (encodedRequestDataInProgress != null)
		{
			encodedRequestDataInProgress.clear();			
		}
	}

	private void resetCounterAndDeleteRecord() {
		DBAdapter.getInstance(this).removeTempAddressByID(currentTableID);
		counter = 0;
	}

	@Override
	protected void onOkHandle(AbstractServerResponse data)
	{
		if (data.getWorkID() == Work.WORK_MARK_DESTINATION_VISITED_DEFERRED || data.getWorkID() == Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED) //this is deferred work
		{
			ServerResponse serverResponse = (ServerResponse) data;
			
			MarkDestinationRequestData markDestinationRequestData = (MarkDestinationRequestData) serverResponse.getRequestData();
					
			Log.d(TAG, "Mark as visited/departed successfully");

			DBAdapter.getInstance(this).removeTempAddressByID(currentTableID);
			counter = 0;
			String encodedRequestData = markDestinationRequestData.getEncodedData();
			// Removing the entry lets identical encoded data be sent again later; if the list was
			// cleared meanwhile, nothing is removed.
			if (encodedRequestDataInProgress.contains(encodedRequestData))
			{
				encodedRequestDataInProgress.remove(encodedRequestData);
			} 						
			
			setAlarm();
			RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
			sendPendingDataUpdateBoroadcast();
		}		
	}

	@Override
	protected String getAction()
	{
		// Only the visited action is returned here, although onCreate listens for both actions.
		return Work.workActionMap.get(Work.WORK_MARK_DESTINATION_VISITED_DEFERRED);
	}

	private void sendMarkDestinationAsVisitedDepartedRequest()
	{
		if (InternetUtils.isOnline())
		{
			// When the table is empty, the alarm is cancelled, so the service stops rescheduling
			// itself until something starts it again.
			if (DBAdapter.getInstance(this).isTempAddressesNotEmpty() == true)
			{
				MarkDestinationRequestData tempAddress = DBAdapter.getInstance(this).getFirstOfTempAddress();
				if (tempAddress == null)
				{
					Log.d(TAG, "No pending mark as visited/departed request data remained.");
				} else
				{					
					String encodedRequestData = tempAddress.getEncodedData();
					
					// Example: the alarm fires while the first record's request is still
					// outstanding, so the same record comes back; it is only logged, and no alarm
					// is set in this branch, so rescheduling waits for a result handler.
					if (encodedRequestDataInProgress.contains(encodedRequestData))
					{
						Log.d(TAG, "Sending data for " + encodedRequestData + " already in progress");
					} else {
						Log.d(TAG, "Sending data "+encodedRequestData+"...");
						encodedRequestDataInProgress.add(encodedRequestData);
						
						this.currentTableID = tempAddress.getTableID();
												
						Intent intent = new Intent(RouteForMeApplication.getInstance(), WorkService.class);

						
						// The operation flag chooses both the work class and the intent action,
						// and that action matches one of the two filters registered in onCreate.
						if (tempAddress.isVisitedOperation())
						{
							Log.d(TAG, "Sending mark destination visited request");
							Work work = new MarkDestinationVisitedDeferredWork();
							work.setData(tempAddress);
							intent.putExtra("DATA", work);	
							intent.setAction(Work.workActionMap.get(Work.WORK_MARK_DESTINATION_VISITED_DEFERRED));
						} else 
						{
							Log.d(TAG, "Sending mark destination departed request");
							Work work = new MarkAddressDepartedDeferredWork();
							work.setData(tempAddress);
							intent.putExtra("DATA", work);							
							intent.setAction(Work.workActionMap.get(Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED));
						}										
						RouteForMeApplication.getInstance().startService(intent);
					}
				}				
			} else
			{
				Log.d(TAG, "No failed address remained => stopping service and no address will be marked as visited/departed");
				cancelAlarm();
			}
		} else
		{
			Log.d(TAG, "No internet connection => no address will be marked as visited/departed");
			// When offline, the service re-arms the alarm, tells listeners, and clears the
			// in-progress list so the record is sent anew once a connection returns.
			setAlarm();
			sendNoInternetConnectionBroadcast();
			
			resetEncodedRequestDataInProgress();
		}
	}
	
	private void initializeAlarm()
	{
		Intent intentOnAlarm = new Intent(this, MarkAddressAsVisitedDepartedService.class);	
	    // Same intent, request code 0 and no flags give the same PendingIntent each time, so each
	    // setAlarm replaces the previous alarm instead of adding one.
	    alarmPendingIntent = PendingIntent.getService(this, 0, intentOnAlarm, 0);
	}
	
	private void setAlarm()
	{
		// Elapsed realtime counts from boot, including sleep, and ELAPSED_REALTIME_WAKEUP wakes
		// the device; while all pending data is synchronizing, the alarm is due immediately, so
		// records go back to back.
		long alarmDelay = SystemClock.elapsedRealtime();
		if (PendingDataActivity.isAllPendingDataSynchronizing == false)
		{
			// Example: at elapsed time 500000 ms, a normal run schedules the next attempt for
			// 510000 ms.
			alarmDelay = alarmDelay + SERVICE_REPEAT_TIME;					
		}
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmDelay, alarmPendingIntent);
	}	

}
