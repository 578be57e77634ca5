/*
 * Runs the geofence diagnostics screen and its filter settings screen as separate Robolectric
 * activities. Clicking the filter button only records an intent, so the test launches the settings
 * screen itself. There it unchecks two switch preferences, finishes that screen, and brings the
 * diagnostics screen back so it applies the new filters. With both logs hidden, the log view must
 * show the all_logs_hidden_by_user string in place of any log.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The geofence diagnostics screen shows the log filtered by the three settings of its filter
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceDiagnosticsActivityTest {

    @Test
    public void filtersThatHideBothLogsShowTheNoticeInstead() throws Exception {
        // AsyncTask work runs at once on the calling thread, so loading the log completes without
        // waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<GeofenceDiagnosticsActivity> screen =
                Robolectric.buildActivity(GeofenceDiagnosticsActivity.class).setup();
        screen.get().findViewById(R.id.filter_settings_button).performClick();
        // Robolectric records the started activity instead of launching it; this intent is reused
        // to build the settings screen.
        Intent filters = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(GeofenceDiagnosticsSettingsActivity.class.getName(), filters.getComponent().getClassName());
        // Pausing and stopping the diagnostics screen mirrors it going into the background behind
        // the settings screen.
        screen.pause().stop();

        PreferenceActivity settings = Robolectric.buildActivity(GeofenceDiagnosticsSettingsActivity.class, filters)
                .setup().get();
        for (String key : new String[] {"show_geofence_events", "show_locations_received"}) {
            ((TwoStatePreference) settings.findPreference(key)).setChecked(false);
        }
        settings.finish();
        // Restart and resume bring the screen back; idling the main looper then runs whatever work
        // it posted.
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.get().getString(R.string.all_logs_hidden_by_user),
                ((TextView) screen.get().findViewById(R.id.log_text_view)).getText().toString());
        // Its refresh timer runs until the screen is destroyed.
        screen.pause().stop().destroy();
    }
}
