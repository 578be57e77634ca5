package com.velteza.routeoptimizer.geofence;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_SIGN_OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.AndroidHost;

/**
 * Geofence entry from the location fixes the tracking service checks: a stay at a stop that asks
 * for a note (custom_trigger_open_notes_dialog) longer than the sign-in's onsite time opens the
 * notes prompt; the stay is measured only at or below the trigger speed (10 mph, 16.1 km/h).
 * The app measures a stay on the wall clock, so a test waits the onsite time (1 s) for real.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceProcessorTest {

    /** Stop 3001 of the driver's route. */
    private static final double LAT = 39.8017;
    private static final double LNG = -89.6437;
    /** About 200 m north of the stop: outside its 100 m circle. */
    private static final double LAT_OUTSIDE = LAT + 0.0018;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainTabActivity main;

    @Before
    public void signInDriverOnRoute() {
        AppFlow.backend().store().geofenceOnsiteSecs = 1;
        AppFlow.backend().store().routes.get("2001").stops.get(0).customFields =
                "{\"custom_trigger_open_notes_dialog\":\"1\"}";
        main = AppFlow.openDriversStops();
    }

    @Test
    public void stayingAtTheStopLongerThanTheOnsiteTimeOpensTheNotesPromptOnce() throws Exception {
        AppFlow.locate(LAT, LNG, 1_000_000);
        AppFlow.trackingPeriod();
        assertEquals(0, AppFlow.notifications().size());

        Thread.sleep(1100);
        AppFlow.trackingPeriod();
        AppFlow.trackingPeriod();

        assertEquals(1, AppFlow.notifications().size());
        Intent notes = shadowOf(AppFlow.notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NoteAddActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(3001L, notes.getLongExtra("addressId", -1));
        assertTrue(notes.getBooleanExtra(NoteAddActivity.INTENT_KEY_OPENED_FROM_GEOFENCE, false));
        assertEquals(1, showNotesBroadcasts());
        // the open main screen answers the broadcast with the notes screen for that stop
        Activity top = AndroidHost.follow();
        assertTrue(top instanceof NoteAddActivity);
        assertEquals(3001L, top.getIntent().getLongExtra("addressId", -1));
    }

    @Test
    public void aStayAtTheSameStopAfterSigningInAgainOpensTheNotesScreenAgain() throws Exception {
        AppFlow.locate(LAT, LNG, 1_000_000);
        AppFlow.trackingPeriod();
        Thread.sleep(1100);
        AppFlow.trackingPeriod();
        NoteAddActivity first = (NoteAddActivity) AndroidHost.follow();
        ((EditText) first.findViewById(R.id.inflater_note_dialog_edit)).setText("Delivered");
        first.findViewById(R.id.inflater_note_dialog_done).performClick();
        assertSame(main, AndroidHost.follow());

        AppFlow.openDrawerPosition(main, TAB_TYPE_SIGN_OUT);
        main = (MainTabActivity) AppFlow.submitSignIn((LoginActivity) AndroidHost.follow(),
                "driver@example.com", "driver-pass");
        AppFlow.openRoute(main, "Morning deliveries");
        AppFlow.locate(LAT, LNG, 2_000_000);
        AppFlow.trackingPeriod();
        Thread.sleep(1100);
        AppFlow.trackingPeriod();

        Activity second = AndroidHost.follow();
        assertTrue(second instanceof NoteAddActivity);
        assertEquals(3001L, second.getIntent().getLongExtra("addressId", -1));
    }

    @Test
    public void passingThroughTheStopOpensNoPrompt() throws Exception {
        AppFlow.locate(LAT, LNG, 1_000_000);
        AppFlow.trackingPeriod();
        // 200 m in 70 s, 10 km/h: slow enough to be checked, and outside.
        AppFlow.locate(LAT_OUTSIDE, LNG, 1_070_000);
        AppFlow.trackingPeriod();
        Thread.sleep(1100);
        AppFlow.locate(LAT, LNG, 1_140_000);
        AppFlow.trackingPeriod();

        assertEquals(0, AppFlow.notifications().size());
        assertEquals(0, showNotesBroadcasts());
    }

    @Test
    public void arrivingFasterThanTheTriggerSpeedStartsNoStay() throws Exception {
        AppFlow.locate(LAT_OUTSIDE, LNG, 1_000_000);
        AppFlow.trackingPeriod();
        // 200 m in 40 s: 18 km/h (11.2 mph), over the 16.1 km/h trigger speed.
        AppFlow.locate(LAT, LNG, 1_040_000);
        AppFlow.trackingPeriod();
        Thread.sleep(1100);
        AppFlow.trackingPeriod();

        assertEquals(0, AppFlow.notifications().size());
    }

    private int showNotesBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_SHOW_NOTES".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
