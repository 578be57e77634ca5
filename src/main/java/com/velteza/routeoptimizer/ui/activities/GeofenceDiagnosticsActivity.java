/*
 * Shows a diagnostics log that is filtered by three shared preferences. The log is reloaded on a
 * fixed timer and whenever the screen resumes, and a button opens the screen that changes those
 * preferences. The three flag fields are written on the UI thread in onResume and read in the
 * background task that builds the log text. The timer starts in onCreate and is cancelled in
 * onDestroy.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;

import java.util.Timer;
import java.util.TimerTask;

public class GeofenceDiagnosticsActivity extends BaseActivity {

	/**
	 * These flags are written by readGeofenceLogSettings and read in doInBackground on a worker
	 * thread.
	 */
	boolean areGeofenceLogsActive;
	boolean areLocationLogsActive;
	boolean isLogTimeShown;
	TextView logTextView;
	
	private static final int LOG_REFRESH_PERIOD_IN_MS = 5000;
	
	private Timer logRefreshTimer;
	private Button filterSettingsButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence_diagnostics);
		
		initUI();
		// The timer's first run has zero delay, and then it repeats every
		// LOG_REFRESH_PERIOD_IN_MS.
		startLogRefreshTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		readGeofenceLogSettings();
		loadGeofenceLogs();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further timer runs after the screen is gone. Setting the field to null
		// keeps a second onDestroy from cancelling again.
		if (logRefreshTimer != null) {
			logRefreshTimer.cancel();
			logRefreshTimer = null;
		}
		super.onDestroy();
	}
	
	private void readGeofenceLogSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// If a preference has never been saved, both log types are shown and timestamps are
		// hidden.
		areGeofenceLogsActive = sharedPreferences.getBoolean("show_geofence_events", true);
		areLocationLogsActive = sharedPreferences.getBoolean("show_locations_received", true);
		isLogTimeShown = sharedPreferences.getBoolean("show_log_time", false);
	}
	
	private void initUI() {
		logTextView = (TextView) findViewById(R.id.log_text_view);
		logTextView.setMovementMethod(new ScrollingMovementMethod());
		filterSettingsButton = (Button) findViewById(R.id.filter_settings_button);
		filterSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFilterSettings();
			}
		});
	}
	
	private void startLogRefreshTimer() {
		logRefreshTimer = new Timer();
		// The Timer runs this task on its own thread. Each tick only starts a new AsyncTask, which
		// does the loading.
		logRefreshTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				loadGeofenceLogs();
			}
		}, 0, LOG_REFRESH_PERIOD_IN_MS);
	}
	
	private void loadGeofenceLogs() {
		new AsyncTask<Void, Void, StringBuilder>() {
			
			@Override
			protected StringBuilder doInBackground(Void... params) {
				StringBuilder result = new StringBuilder();
				// Both operands are plain booleans, so the non-short-circuit | gives the same
				// result as ||. When both log types are off, a message replaces the log and no log
				// is read.
				if (areGeofenceLogsActive | areLocationLogsActive) {
					result.append(GeofenceDiagnosticsUtils.getGeofenceLog(GeofenceDiagnosticsActivity.this, areGeofenceLogsActive, areLocationLogsActive, isLogTimeShown));
				} else {
					result.append(getString(R.string.all_logs_hidden_by_user));
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(StringBuilder result) {
				// onPostExecute runs on the UI thread, which is why the TextView is updated here
				// rather than in doInBackground.
				logTextView.setText(result);
			}
			
		}.execute();
	}
	
	private void openFilterSettings() {
		// When the user returns from the settings screen, onResume rereads the preferences and
		// reloads the log, so new filters take effect at once.
		Intent intent= new Intent(this, GeofenceDiagnosticsSettingsActivity.class);
		startActivity(intent);
	}
}
