package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.AppFlow.LAKE_RD;
import static com.velteza.routeoptimizer.AppFlow.MAIN_ST;
import static com.velteza.routeoptimizer.AppFlow.OAK_AVE;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_DIRECTIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.host.AndroidHost;

/**
 * Directions of the current route, fetched for the travel mode (work 6) and shown in the chosen
 * unit.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionsFragmentTest {

    private MainTabActivity main;

    @Test
    public void stepsShowForDrivingAndWalkingInTheChosenUnit() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);

        AppFlow.openDrawerPosition(main, TAB_TYPE_DIRECTIONS);
        List<String> driving = steps();
        String drivingTime = text(R.id.directions_fragment_total_time);
        assertEquals("Head north-east toward " + LAKE_RD + " | 1.76\nmi", driving.get(0));
        assertEquals("Arrive at " + LAKE_RD + " | 0.00\nmi", driving.get(1));
        assertEquals("1.76 mi", text(R.id.directions_fragment_total_distance));

        main.findViewById(R.id.directions_fragment_travel_switcher).performClick();
        AndroidHost.settle();
        main.findViewById(R.id.directions_fragment_miles_switcher).performClick();
        AndroidHost.settle();

        assertEquals("Head north-east toward " + LAKE_RD + " | 2.83\nkm", steps().get(0));
        assertEquals("2.83 km", text(R.id.directions_fragment_total_distance));
        // Walking takes longer than driving the same way.
        assertNotEquals(drivingTime, text(R.id.directions_fragment_total_time));
        assertEquals("00:33:58 (hours:min:sec)", text(R.id.directions_fragment_total_time));
    }

    @Test
    public void aLegTitleShownInTheStartRowKeepsItsDistanceAndTime() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);
        AppFlow.openDrawerPosition(main, TAB_TYPE_DIRECTIONS);
        ListView list = main.findViewById(R.id.listDirections);

        // Rows: the start title, two steps, the second leg's title. The list hands the start
        // title's row back to be reused for the second leg's title.
        View title = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);

        assertEquals(View.VISIBLE, title.findViewById(R.id.direction_list_item_title_distance).getVisibility());
        assertEquals(View.VISIBLE, title.findViewById(R.id.direction_list_item_title_time).getVisibility());
    }

    @Test
    public void directionsTheServerDoesNotHaveAreAskedForOnce() {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        // Deleted from the stop's menu (item 5), Lake Rd leaves a route of its depot only: no way to show.
        AppFlow.pickStopMenuItem(main, 1, 5);

        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, TAB_TYPE_DIRECTIONS, TAB_TYPE_DIRECTIONS);
        // Runs the app and each request it starts, at most five, as AndroidHost.settle would without end.
        int requests = 0;
        for (Intent work; requests < 5; requests++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if ((work = shadowOf(main.getApplication()).getNextStartedService()) == null) {
                break;
            }
            AndroidHost.runService(WorkService.class, work);
        }

        assertEquals(1, requests);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The step rows (not the leg titles) as "direction | distance". */
    private List<String> steps() {
        ListView list = main.findViewById(R.id.listDirections);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textName);
            if (name != null) {
                TextView distance = list.getAdapter().getView(i, null, list).findViewById(R.id.textDistance);
                rows.add(name.getText() + " | " + distance.getText());
            }
        }
        return rows;
    }
}
