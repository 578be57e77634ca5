package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.ui.fragments.StopsSession.pump;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.stop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.AddressInfoActivity;
import com.velteza.routeoptimizer.ui.activities.EditDestinationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Store;

/**
 * The stops screen of the current route: plan, delete, drag, edit, rename, refresh, recompute the
 * directions and show a stop's information, each against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationsFragmentTest {

    static final Address MAIN_ST = stop("100 Main St, Springfield, IL 62701", 39.8017, -89.6437);
    static final Address LAKE_RD = stop("9 Lake Rd, Springfield, IL 62702", 39.8185, -89.6188);
    static final Address OAK_AVE = stop("12 Oak Ave, Springfield, IL 62701", 39.7990, -89.6520);

    private StopsSession session;

    @Before
    public void startApp() throws Exception {
        session = new StopsSession();
    }

    @After
    public void stopApp() {
        session.stop();
    }

    @Test
    public void planningALocalRouteShowsTheStandInsOrderAndDistance() throws Exception {
        session.signInWithLocalRoute(copy(MAIN_ST), copy(LAKE_RD), copy(OAK_AVE));

        session.main.findViewById(R.id.buttonPlanRoute).performClick();
        pump();

        // Nearest neighbour from the depot visits Oak Ave before Lake Rd.
        assertEquals(Arrays.asList(MAIN_ST.getName(), OAK_AVE.getName(), LAKE_RD.getName()), shownStops());
        Route route = DataProvider.getInstance().getCurrentRoute();
        assertNotNull(session.serverRoute());
        assertEquals(3, session.serverRoute().stops.size());
        assertEquals(2.70, route.getDistance(), 0.01);
    }

    @Test
    public void deletingAStopRemovesItOnTheServer() throws Exception {
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD), copy(OAK_AVE));

        chooseFromStopMenu(1, R.string.ksBtnDelete);

        assertEquals(Arrays.asList(MAIN_ST.getName(), LAKE_RD.getName()), shownStops());
        assertEquals(Arrays.asList(MAIN_ST.getName(), LAKE_RD.getName()), serverStops());
    }

    @Test
    public void draggingAStopByItsHandleMovesItOnTheServer() throws Exception {
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD), copy(OAK_AVE));
        ListView list = stopsList();
        View handle = list.getChildAt(1).findViewById(R.id.textPosition);
        View target = list.getChildAt(2);

        float handleX = offsetIn(list, handle)[0] + handle.getWidth() / 2f;
        float targetY = target.getTop() + target.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, handleX, offsetIn(list, handle)[1] + handle.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, handleX, targetY);
        touch(list, MotionEvent.ACTION_UP, handleX, targetY);
        pump();

        List<String> moved = Arrays.asList(MAIN_ST.getName(), LAKE_RD.getName(), OAK_AVE.getName());
        assertEquals(moved, serverStops());
        assertEquals(moved, shownStops());
    }

    @Test
    public void editingAStopPutsTheAddressFoundOnTheServer() throws Exception {
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD), copy(OAK_AVE));

        EditDestinationActivity edit = openEditScreen(2);
        ((EditText) edit.findViewById(R.id.edit_destination_address_edit_text)).setText("301 Elm");
        pump();
        ListView results = edit.findViewById(R.id.edit_destination_results_list_view);
        results.performItemClick(results.getChildAt(0), 0, 0);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Bakery");
        edit.findViewById(R.id.edit_destination_save_button).performClick();
        pump();

        assertTrue(edit.isFinishing());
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
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD));
        EditDestinationActivity edit = openEditScreen(1);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Lake house");
        edit.findViewById(R.id.edit_destination_save_button).performClick();
        pump();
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
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD));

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
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD));
        session.serverRoute().stops.get(1).alias = "Lake house";

        SwipeRefreshLayout swipe = session.main.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        pump();

        TextView title = stopsList().getChildAt(1).findViewById(R.id.textAlias);
        assertEquals("Lake house", title.getText().toString());
    }

    @Test
    public void stopInfoShowsTheStopsFields() throws Exception {
        session.signInWithPlannedRoute(copy(MAIN_ST), copy(LAKE_RD));

        chooseFromStopMenu(1, R.string.stop_info);
        Intent opened = shadowOf(session.main).getNextStartedActivity();
        AddressInfoActivity info = Robolectric.buildActivity(AddressInfoActivity.class, opened).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(info.findViewById(R.id.address_info_container_linear_layout), texts);
        assertTrue(texts.toString(), texts.contains(LAKE_RD.getName()));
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

    private void chooseFromStopMenu(int row, int item) throws Exception {
        ListView list = stopsList();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String label = session.main.getString(item);
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (label.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        pump();
    }

    private EditDestinationActivity openEditScreen(int row) throws Exception {
        chooseFromStopMenu(row, R.string.ksBtnEdit);
        Intent opened = shadowOf(session.main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditDestinationActivity.class, opened).setup().get();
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

    static Address copy(Address address) {
        return stop(address.getName(), address.getLatitude(), address.getLongtitude());
    }
}
