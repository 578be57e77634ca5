package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.ui.fragments.StopsSession.LAKE_RD;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.MAIN_ST;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.OAK_AVE;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.StopsFlow;
import com.velteza.routeoptimizer.data.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The agenda: visited marks reach the server through their queue, also after being offline, and
 * a dragged stop moves on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    private StopsSession session;

    @Before
    public void startApp() throws Exception {
        session = new StopsSession();
        StopsSession.setLocation(39.8185, -89.6188);
    }

    @After
    public void stopApp() throws Exception {
        session.stop();
    }

    @Test
    public void aTickedStopIsVisitedOnTheServer() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);
        session.open(5);

        agendaRow(1).findViewById(R.id.agendaAdapterCheckBox).performClick();
        pump();

        assertTrue(session.serverRoute().stops.get(1).visited);
        assertTrue(DataProvider.getInstance().getCurrentRoute().getAddresses().get(1).isVisited());
    }

    @Test
    public void aStopTickedOfflineIsVisitedOnTheServerOnceOnline() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);
        session.open(5);
        StopsFlow.setOnline(false);

        agendaRow(1).findViewById(R.id.agendaAdapterCheckBox).performClick();
        pump();
        assertFalse(session.serverRoute().stops.get(1).visited);
        assertTrue(((CheckBox) agendaRow(1).findViewById(R.id.agendaAdapterCheckBox)).isChecked());

        StopsFlow.setOnline(true);
        // The queue is tried again 10 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pump();

        assertTrue(session.serverRoute().stops.get(1).visited);
    }

    @Test
    public void aDraggedStopMovesOnTheServerAndTheWaitEnds() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD, OAK_AVE);
        session.open(5);
        ListView list = session.main.findViewById(R.id.agendaFragmentListDirections);
        View handle = agendaRow(1).findViewById(R.id.agendaAdapterGrabber);
        View target = agendaRow(2);

        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, handleAt[1] - listAt[1] + handle.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2f);
        pump();

        assertEquals(LAKE_RD, session.serverRoute().stops.get(1).address);
        assertEquals(LAKE_RD, DataProvider.getInstance().getCurrentRoute().getAddresses().get(1).getName());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());
    }

    private View agendaRow(int position) {
        ListView list = session.main.findViewById(R.id.agendaFragmentListDirections);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
