package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.ui.fragments.StopsSession.pump;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.LAKE_RD;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.MAIN_ST;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.OAK_AVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.StopsFlow;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.AddressInfoActivity;
import com.velteza.routeoptimizer.ui.activities.EditDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * The stops screen of the current route: plan, delete, drag, edit, rename, refresh, recompute the
 * directions and show a stop's information, each against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationsFragmentTest {

    /** Items of a stop's long-press menu (no custom data). */
    private static final int MENU_EDIT = 0;
    private static final int MENU_STOP_INFO = 4;
    private static final int MENU_DELETE = 5;

    private StopsSession session;

    @Before
    public void startApp() throws Exception {
        session = new StopsSession();
    }

    @After
    public void stopApp() throws Exception {
        session.stop();
    }

    @Test
    public void planningALocalRouteShowsTheStandInsOrderAndDistance() throws Exception {
        session.signInWithLocalRoute(MAIN_ST, LAKE_RD, OAK_AVE);

        session.main.findViewById(R.id.buttonPlanRoute).performClick();
        pump();

        // Nearest neighbour from the depot visits Oak Ave before Lake Rd.
        assertEquals(Arrays.asList(MAIN_ST, OAK_AVE, LAKE_RD), shownStops());
        Route route = DataProvider.getInstance().getCurrentRoute();
        assertNotNull(session.serverRoute());
        assertEquals(3, session.serverRoute().stops.size());
        assertEquals(2.70, route.getDistance(), 0.01);
    }

    @Test
    public void deletingAStopRemovesItOnTheServer() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD, OAK_AVE);

        StopsFlow.pickStopMenuItem(session.main, 1, MENU_DELETE);
        pump();

        assertEquals(Arrays.asList(MAIN_ST, LAKE_RD), shownStops());
        assertEquals(Arrays.asList(MAIN_ST, LAKE_RD), serverStops());
    }

    @Test
    public void draggingAStopByItsHandleMovesItOnTheServer() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD, OAK_AVE);
        ListView list = stopsList();
        View handle = list.getChildAt(1).findViewById(R.id.textPosition);
        View target = list.getChildAt(2);

        float handleX = offsetIn(list, handle)[0] + handle.getWidth() / 2f;
        float targetY = target.getTop() + target.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, handleX, offsetIn(list, handle)[1] + handle.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, handleX, targetY);
        touch(list, MotionEvent.ACTION_UP, handleX, targetY);
        pump();

        List<String> moved = Arrays.asList(MAIN_ST, LAKE_RD, OAK_AVE);
        assertEquals(moved, serverStops());
        assertEquals(moved, shownStops());
    }

    @Test
    public void editingAStopPutsTheAddressFoundOnTheServer() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD, OAK_AVE);

        EditDestinationActivity edit = openEditScreen(2);
        ((EditText) edit.findViewById(R.id.edit_destination_address_edit_text)).setText("301 Elm");
        pump();
        ListView results = edit.findViewById(R.id.edit_destination_results_list_view);
        results.performItemClick(results.getChildAt(0), 0, 0);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Bakery");
        edit.findViewById(R.id.edit_destination_save_button).performClick();
        pump();

        assertTrue(AndroidHost.follow() instanceof MainTabActivity);
        Store.Stop edited = session.serverRoute().stops.get(2);
        assertEquals("301 Elm St, Springfield, IL 62702", edited.address);
        assertEquals("Bakery", edited.alias);
        assertEquals(39.8120, edited.lat, 1e-6);
        Address local = DataProvider.getInstance().getCurrentRoute().getAddresses().get(2);
        assertEquals("301 Elm St, Springfield, IL 62702", local.getName());
        assertEquals(edited.id, local.getAddressID());
    }

    @Test
    public void afterAnEditTheDirectionsAreRecomputedOnConfirmation() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);
        EditDestinationActivity edit = openEditScreen(1);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Lake house");
        edit.findViewById(R.id.edit_destination_save_button).performClick();
        pump();
        AndroidHost.follow();
        assertTrue(DataProvider.getInstance().getCurrentRoute().getRecomputeDirections());

        session.open(2);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(session.main.getString(R.string.recompute_route_directions_title), shadowOf(question).getTitle());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();

        Route route = DataProvider.getInstance().getCurrentRoute();
        assertFalse(route.getRecomputeDirections());
        assertFalse(route.getDirections(0).isEmpty());
        assertEquals("Lake house", session.serverRoute().stops.get(1).alias);
    }

    @Test
    public void renamingTheRouteShowsTheNewNameAndTheServerHasIt() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);

        session.main.findViewById(R.id.layoutHeader).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Thursday run");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();

        assertEquals("Thursday run", ((TextView) session.main.findViewById(R.id.textRouteName)).getText().toString());
        assertEquals("Thursday run", session.serverRoute().name);
    }

    @Test
    public void pullingToRefreshShowsWhatChangedOnTheServer() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);
        session.serverRoute().stops.get(1).alias = "Lake house";

        StopsFlow.pullToRefresh((SwipeRefreshLayout) session.main.findViewById(R.id.swipe_refresh_layout));
        pump();

        TextView title = stopsList().getChildAt(1).findViewById(R.id.textAlias);
        assertEquals("Lake house", title.getText().toString());
    }

    @Test
    public void stopInfoShowsTheStopsFields() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);

        AddressInfoActivity info = (AddressInfoActivity) StopsFlow.pickStopMenuItem(session.main, 1, MENU_STOP_INFO);

        List<String> texts = new ArrayList<>();
        collectTexts(info.findViewById(R.id.address_info_container_linear_layout), texts);
        assertTrue(texts.toString(), texts.contains(LAKE_RD));
        assertTrue(texts.toString(), texts.contains("39.8185"));
        assertTrue(texts.toString(), texts.contains("-89.6188"));
    }

    // ---------------------------------------------------------------------------------------

    private ListView stopsList() {
        return session.main.findViewById(R.id.listDestinations);
    }

    private List<String> shownStops() {
        ListView list = stopsList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textAlias)).getText().toString());
        }
        return names;
    }

    private List<String> serverStops() {
        List<String> names = new ArrayList<>();
        for (Store.Stop s : session.serverRoute().stops) {
            names.add(s.address);
        }
        return names;
    }

    private EditDestinationActivity openEditScreen(int row) {
        return (EditDestinationActivity) StopsFlow.pickStopMenuItem(session.main, row, MENU_EDIT);
    }

    private static int[] offsetIn(View parent, View child) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        return new int[]{c[0] - p[0], c[1] - p[1]};
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
