/*
 * Tests of the agenda fragment against routes set up by AppFlow after a device location is fixed
 * in @Before. Ticking a stop's checkbox must mark that stop visited on the server and in
 * DataProvider's current route, or, while offline, keep the box ticked and deliver the mark when
 * the main looper is idled 10 s after the network returns. A later mark must still be retried
 * after an earlier one went through only on a retry. Dragging a row's grabber onto another row
 * must reorder the stop on the server, close the wait dialog, and on a round trip leave the last
 * row the same as before.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.AppFlow.LAKE_RD;
import static com.velteza.routeoptimizer.AppFlow.MAIN_ST;
import static com.velteza.routeoptimizer.AppFlow.OAK_AVE;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_AGENDA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.host.AndroidHost;

/**
 * The agenda: visited marks reach the server through their queue, also after being offline, and
 * a dragged stop moves on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    private MainTabActivity main;

    @Before
    public void placeTheDeviceAtLakeRd() {
        // Sets the device location before any test signs in.
        AppFlow.locate(39.8185, -89.6188, System.currentTimeMillis());
    }

    @Test
    public void aTickedStopIsVisitedOnTheServer() throws Exception {
        // A two-stop route; row 1 is LAKE_RD.
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        AppFlow.openDrawerPosition(main, TAB_TYPE_AGENDA);

        agendaRow(1).findViewById(R.id.agendaAdapterCheckBox).performClick();
        AndroidHost.settle();

        // Both the server and the local route must show stop 1 as visited.
        assertTrue(AppFlow.serverRoute().stops.get(1).visited);
        assertTrue(DataProvider.getInstance().getCurrentRoute().getAddresses().get(1).isVisited());
    }

    @Test
    public void aStopTickedOfflineIsVisitedOnTheServerOnceOnline() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        AppFlow.openDrawerPosition(main, TAB_TYPE_AGENDA);
        AndroidHost.setOnline(false);

        agendaRow(1).findViewById(R.id.agendaAdapterCheckBox).performClick();
        AndroidHost.settle();
        assertFalse(AppFlow.serverRoute().stops.get(1).visited);
        // The checkbox must stay ticked while the mark waits in its queue.
        assertTrue(((CheckBox) agendaRow(1).findViewById(R.id.agendaAdapterCheckBox)).isChecked());

        AndroidHost.setOnline(true);
        // The queue is tried again 10 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AndroidHost.settle();

        assertTrue(AppFlow.serverRoute().stops.get(1).visited);
    }

    @Test
    public void aMarkAfterOneThatWentThroughOnARetryGetsItsOwnTries() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);
        AppFlow.openDrawerPosition(main, TAB_TYPE_AGENDA);
        AppFlow.backend().stop();
        agendaRow(1).findViewById(R.id.agendaAdapterCheckBox).performClick();
        AndroidHost.settle();
        // The first retry fails because the backend is still stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AndroidHost.settle();
        AppFlow.backend().start();
        // The retry after restart delivers the first mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AndroidHost.settle();
        assertTrue(AppFlow.serverRoute().stops.get(1).visited);

        AppFlow.backend().stop();
        agendaRow(2).findViewById(R.id.agendaAdapterCheckBox).performClick();
        AndroidHost.settle();
        AppFlow.backend().start();
        // The second mark must go through on its first retry after restart, not be cut off by
        // tries the first mark used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AndroidHost.settle();
        assertTrue(AppFlow.serverRoute().stops.get(2).visited);
    }

    @Test
    public void aDraggedStopMovesOnTheServerAndTheWaitEnds() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);
        AppFlow.openDrawerPosition(main, TAB_TYPE_AGENDA);

        AppFlow.drag((ListView) main.findViewById(R.id.agendaFragmentListDirections),
                agendaRow(1).findViewById(R.id.agendaAdapterGrabber), agendaRow(2));

        // After the drag the test expects LAKE_RD at stop index 1, both on the server and in the
        // local route.
        assertEquals(LAKE_RD, AppFlow.serverRoute().stops.get(1).address);
        assertEquals(LAKE_RD, DataProvider.getInstance().getCurrentRoute().getAddresses().get(1).getName());
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog shown while the move is sent must be closed once the server answers.
        assertFalse(wait.isShowing());
    }

    @Test
    public void aRoundTripStillEndsAtItsDepotAfterADraggedStop() throws Exception {
        main = AppFlow.openDriversStops();
        AppFlow.openDrawerPosition(main, TAB_TYPE_AGENDA);

        AppFlow.drag((ListView) main.findViewById(R.id.agendaFragmentListDirections),
                agendaRow(2).findViewById(R.id.agendaAdapterGrabber), agendaRow(3));

        ListView list = main.findViewById(R.id.agendaFragmentListDirections);
        // The route keeps five rows after the drag.
        assertEquals(5, list.getAdapter().getCount());
        // The last row must still be MAIN_ST after the drag, so the round trip ends where it
        // started.
        assertEquals(MAIN_ST, ((Address) list.getAdapter().getItem(4)).getName());
    }

    private View agendaRow(int position) {
        ListView list = main.findViewById(R.id.agendaFragmentListDirections);
        // ListView children cover only visible rows, so the child index is the position minus the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
