/*
 * Uploads notes kept in the temporary notes table, one per alarm run, with the workInProgress flag
 * blocking a second send before a result arrives. Before sending, a note that has only an image
 * URL gets a bitmap, loaded locally or downloaded. The bitmap is saved as a JPEG in the external
 * cache, and the note is pointed at that file. On success, the server's note id is stored against
 * the database row, destination screens are told to reload, and the original image file is erased
 * on a background thread if storage permission is granted. Errors and offline runs re-arm the
 * alarm, and an empty table cancels it.
 */
package com.velteza.routeoptimizer.services.notes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.responsedata.NoteAddedResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.SendLostNoteWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.ui.activities.PendingDataActivity;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.InternetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SendNoteServiceDeferred extends AbstractService
{

	private static final String TAG = SendNoteServiceDeferred.class.getSimpleName();
	
	/**
	 * Stays -1 until sendNote picks a note; the success handler writes the server id against this
	 * row.
	 */
	private long currentNoteTableId = -1;
	
	/**
	 * Taken before updateNoteImageWithFile may replace the note's URL with the cache file path, so
	 * eraseImageFile targets the note's original path.
	 */
	private String currentNoteImageFilePath;
	
	/**
	 * Milliseconds (45 seconds) between attempts, unless all pending data is being synchronized.
	 */
	private long NOTE_SENDING_PERIOD = 45000;
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		LocalBroadcastManager.getInstance(this).registerReceiver(onWorkDoneReceiver,
				new IntentFilter(Work.workActionMap.get(Work.WORK_ADD_LOST_NOTE)));
		// Only builds the PendingIntent; nothing is scheduled until setAlarm runs after an
		// attempt.
		initializeAlarm();		
	}
	
	
	@Override
	protected void performAction()
	{
		// A note already handed to WorkService is not sent again before its result arrives.
		if (!workInProgress)
		{
			sendNote();
		}
	}
	
	@Override
	protected void onErrorHandle(AbstractServerResponse data)
	{
		// Only lost-note results are handled; the note stays in the table and is tried again when
		// the alarm fires.
		if (data.getWorkID() == Work.WORK_ADD_LOST_NOTE)
		{
			showToastMessage("Lost note sending failed", false);
			setAlarm();
			
			sendNoInternetConnectionBroadcastIfNecessary(data);
		}				
	}
	
	@Override
	protected void onOkHandle(AbstractServerResponse data)
	{
		if (data.getWorkID() == Work.WORK_ADD_LOST_NOTE)
		{
			showToastMessage("Lost note sent successfully ", false);
						
			ServerResponse response = (ServerResponse) data;
			NoteAddedResponseData responseData = (NoteAddedResponseData) response.getData();

			// Relies on currentNoteTableId still naming the row that was sent, which
			// workInProgress guarantees by blocking a second send.
			DBAdapter.getInstance(this).changeNoteServerId(currentNoteTableId, responseData.getNoteServerId());			

			setAlarm();
						
			RouteForMeApplication.getInstance().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
			sendPendingDataUpdateBoroadcast();
			
			//Erase file if current user has granted permission to WRITE_EXTERNAL_STORAGE
			if (checkReadWriteExternalStoragePermission())
			{
				eraseImageFile();							
			}
		}		
	}

	@Override
	protected String getAction()
	{
		return Work.workActionMap.get(Work.WORK_ADD_LOST_NOTE);
	}
	
	
	private void sendNote()
	{
		if (InternetUtils.isOnline())
		{			
			ArrayList<Note> lostNotes = DBAdapter.getInstance(this).getTempNotes();
			// Only the first note is sent per run; the rest wait for later alarms.
			if (lostNotes.size() > 0)
			{
				showToastMessage("Sending lost note ...", false);
				Note lostNote = lostNotes.get(0);
				this.currentNoteTableId = lostNote.getDataBaseId();
				currentNoteImageFilePath = lostNote.getFileUrl();
				// This must run before setData, so the work item carries the local image file
				// rather than just the URL.
				updateNoteImageWithFile(lostNote);
								
				Intent intent = new Intent(RouteForMeApplication.getInstance(), WorkService.class);
				Work work = new SendLostNoteWork();
				work.setData(lostNote);
				intent.putExtra("DATA", work);
				intent.setAction(getAction());
				// The flag is set before the service starts, so an alarm firing before the result
				// arrives skips sending.
				workInProgress = true;
				RouteForMeApplication.getInstance().startService(intent);
				
			} else
			{
				showToastMessage("No lost note remained => no note will be sent and stopping the service", false);
				cancelAlarm();
			}			
		} else
		{
			showToastMessage("No internet connection => no note will be sent", false);
			setAlarm();
			sendNoInternetConnectionBroadcast();
		}
		
	}
	
	private void updateNoteImageWithFile(Note lostNote) {
		  //if the note has only an image url, turn it into a local image file
		  if (lostNote.getImageFile() == null && !TextUtils.isEmpty(lostNote.getFileUrl())) {
		   //tries to optimize file locally( without downloading it from web )
		   Bitmap b = BitmapUtils.optimizeLocalBitmap(lostNote.getFileUrl(), AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);
		   
		   // A null bitmap means local decoding failed; the URL is then passed as intent data and
		   // treated as a web address.
		   if (b == null){
		    Intent i = new Intent();
		    i.setData(Uri.parse(lostNote.getFileUrl()));
		    
		    //downloads the image from web and captures bitmap
		    b = BitmapUtils.optimizeBitmapFromWeb(this, i, AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);
		   }
		    
		    if (b != null) {
		     //saves the local or downloaded bitmap to file in external cache folder
		     File file = new File(getExternalCacheDir(), "uploaded_note.jpg");
		     try {
		         file.createNewFile();
		         ByteArrayOutputStream bos = new ByteArrayOutputStream();
		         // Saved as JPEG at quality 100, scaled to the display size by the optimize calls
		         // above.
		         b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		         byte[] bitmapdata = bos.toByteArray();
		         FileOutputStream fos = new FileOutputStream(file);
		         try {
		          fos.write(bitmapdata);
		          fos.flush();
		         } finally {
		          fos.close();
		         }

		         String path = file.getAbsolutePath();
		         lostNote.setFileUrl(path);
		         lostNote.setImageFile(file);
		     } catch (IOException ex) {
		      if (ex != null)
		       Log.w(TAG, ex.getMessage());
		     }
		    }
		  }
	}	
	

	
	private void initializeAlarm()
	{
		Intent intentAlarm = new Intent(this, SendNoteServiceDeferred.class);
	    alarmPendingIntent = PendingIntent.getService(this, 0, intentAlarm, 0);    
	}
	
	private void setAlarm()
	{
		// The time is computed the same way as in the visited/departed service: due now while
		// synchronizing everything, otherwise 45 seconds later.
		long alarmDelay = SystemClock.elapsedRealtime();
		if (PendingDataActivity.isAllPendingDataSynchronizing == false)
		{
			alarmDelay = alarmDelay + NOTE_SENDING_PERIOD;	
		}
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmDelay, alarmPendingIntent);
	}
	
	private void eraseImageFile() {
		if (currentNoteImageFilePath != null) {
			// The path is copied into a final local, so a later note replacing the field cannot
			// change which file this thread deletes.
			final String imageFilePath = currentNoteImageFilePath;
			Thread eraseImageFileThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					BitmapUtils.eraseImageFile(imageFilePath);
				}
			});
			eraseImageFileThread.start();
		}
	}
}
