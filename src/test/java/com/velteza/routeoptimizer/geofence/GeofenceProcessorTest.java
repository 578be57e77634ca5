package com.velteza.routeoptimizer.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velteza.routeoptimizer.services.TrackingHost;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.host.AndroidHost;

/**
 * Geofence entry from the location fixes the tracking service checks: a stay at a stop that asks
 * for a note (custom_trigger_open_notes_dialog) longer than the sign-in's onsite time opens the
 * notes prompt; the stay is measured only at or below the trigger speed (10 mph, 16.1 km/h).
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceProcessorTest {

    private static final double LAT = TrackingHost.STOP_3001[0];
    private static final double LNG = TrackingHost.STOP_3001[1];
    /** About 200 m north of the stop: outside its 100 m circle. */
    private static final double LAT_OUTSIDE = LAT + 0.0018;

    private TrackingHost host;

    @Before
    public void signInDriverOnRoute() throws Exception {
        host = new TrackingHost();
        host.backend.store().geofenceOnsiteSecs = 1;
        host.backend.store().routes.get(TrackingHost.ROUTE).stops.get(0).customFields =
                "{\"custom_trigger_open_notes_dialog\":\"1\"}";
        host.signInDriverOnRoute();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void stayingAtTheStopLongerThanTheOnsiteTimeOpensTheNotesPromptOnce() throws Exception {
        host.fix(LAT, LNG, 1_000_000);
        host.trackingPeriod();
        assertEquals(0, notifications().size());

        Thread.sleep(1100);
        host.trackingPeriod();
        host.trackingPeriod();

        assertEquals(1, notifications().size());
        Intent notes = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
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
    public void passingThroughTheStopOpensNoPrompt() throws Exception {
        host.fix(LAT, LNG, 1_000_000);
        host.trackingPeriod();
        // 200 m in 70 s, 10 km/h: slow enough to be checked, and outside.
        host.fix(LAT_OUTSIDE, LNG, 1_070_000);
        host.trackingPeriod();
        Thread.sleep(1100);
        host.fix(LAT, LNG, 1_140_000);
        host.trackingPeriod();

        assertEquals(0, notifications().size());
        assertEquals(0, showNotesBroadcasts());
    }

    @Test
    public void arrivingFasterThanTheTriggerSpeedStartsNoStay() throws Exception {
        host.fix(LAT_OUTSIDE, LNG, 1_000_000);
        host.trackingPeriod();
        // 200 m in 40 s: 18 km/h (11.2 mph), over the 16.1 km/h trigger speed.
        host.fix(LAT, LNG, 1_040_000);
        host.trackingPeriod();
        Thread.sleep(1100);
        host.trackingPeriod();

        assertEquals(0, notifications().size());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private int showNotesBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ("ACTION_SHOW_NOTES".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
