/*
 * Drives the stops list of MainTabActivity through its UI and checks each change twice: in the
 * rows on screen and in the backend Store that AppFlow.serverRoute reads. Each test signs in with
 * a route through AppFlow and acts by a click, a menu pick, a drag or a dialog. It then calls
 * AndroidHost.settle or AndroidHost.follow so the work it started has run before the asserts. The
 * helpers read the shared main field, so a test must assign it first. shownStops reads each row's
 * alias text, while serverStops reads each server stop's address.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.AppFlow.LAKE_RD;
import static com.velteza.routeoptimizer.AppFlow.MAIN_ST;
import static com.velteza.routeoptimizer.AppFlow.OAK_AVE;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_DESTINATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.AddressInfoActivity;
import com.velteza.routeoptimizer.ui.activities.EditDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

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
    /**
     * Positions in the long-press menu passed to AppFlow.pickStopMenuItem: 4 opens
     * AddressInfoActivity and 5 removes the stop, as the tests below check.
     */
    private static final int MENU_STOP_INFO = 4;
    private static final int MENU_DELETE = 5;

    /**
     * Assigned by each test from an AppFlow sign-in; stopsList, shownStops and openEditScreen read
     * it, so they only work after that assignment.
     */
    private MainTabActivity main;

    @Test
    public void planningALocalRouteShowsTheStandInsOrderAndDistance() throws Exception {
        // Only this test passes false, for the local route its name speaks of; every other test in
        // this class passes true.
        main = AppFlow.signInWithRoute(false, MAIN_ST, LAKE_RD, OAK_AVE);

        main.findViewById(R.id.buttonPlanRoute).performClick();
        // Settling lets the planning work finish before the rows and the server route are read.
        AndroidHost.settle();

        // Nearest neighbour from the depot visits Oak Ave before Lake Rd.
        assertEquals(Arrays.asList(MAIN_ST, OAK_AVE, LAKE_RD), shownStops());
        Route route = DataProvider.getInstance().getCurrentRoute();
        assertNotNull(AppFlow.serverRoute());
        assertEquals(3, AppFlow.serverRoute().stops.size());
        assertEquals(2.70, route.getDistance(), 0.01);
    }

    @Test
    public void deletingAStopRemovesItOnTheServer() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);

        // The rows that remain show that row 1 held Oak Ave, so a route signed in with true lists
        // Main St, Oak Ave, Lake Rd.
        AppFlow.pickStopMenuItem(main, 1, MENU_DELETE);

        assertEquals(Arrays.asList(MAIN_ST, LAKE_RD), shownStops());
        assertEquals(Arrays.asList(MAIN_ST, LAKE_RD), serverStops());
    }

    @Test
    public void draggingAStopByItsHandleMovesItOnTheServer() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);
        ListView list = stopsList();

        // Dragging the position handle of row 1 (Oak Ave) onto row 2 moves it behind Lake Rd.
        AppFlow.drag(list, list.getChildAt(1).findViewById(R.id.textPosition), list.getChildAt(2));

        List<String> moved = Arrays.asList(MAIN_ST, LAKE_RD, OAK_AVE);
        assertEquals(moved, serverStops());
        assertEquals(moved, shownStops());
    }

    @Test
    public void editingAStopPutsTheAddressFoundOnTheServer() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);

        // Row 2 is Lake Rd; its edit screen is the activity AppFlow returns.
        EditDestinationActivity edit = openEditScreen(2);
        ((EditText) edit.findViewById(R.id.edit_destination_address_edit_text)).setText("301 Elm");
        // Settling runs the lookup for the typed text, so the results list has rows to click.
        AndroidHost.settle();
        ListView results = edit.findViewById(R.id.edit_destination_results_list_view);
        // Picking the first result sets the full address and its position; the alias is typed
        // after it.
        results.performItemClick(results.getChildAt(0), 0, 0);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Bakery");
        edit.findViewById(R.id.edit_destination_save_button).performClick();

        // Saving returns to MainTabActivity, and the server stop at index 2 then carries the found
        // address, the alias and the latitude.
        assertTrue(AndroidHost.follow() instanceof MainTabActivity);
        Store.Stop edited = AppFlow.serverRoute().stops.get(2);
        assertEquals("301 Elm St, Springfield, IL 62702", edited.address);
        assertEquals("Bakery", edited.alias);
        assertEquals(39.8120, edited.lat, 1e-6);
        Address local = DataProvider.getInstance().getCurrentRoute().getAddresses().get(2);
        assertEquals("301 Elm St, Springfield, IL 62702", local.getName());
        // After the save, the local address and the server stop share one id.
        assertEquals(edited.id, local.getAddressID());
    }

    @Test
    public void afterAnEditTheDirectionsAreRecomputedOnConfirmation() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        // Row 1 is Lake Rd in this two-stop route; only its alias changes.
        EditDestinationActivity edit = openEditScreen(1);
        ((EditText) edit.findViewById(R.id.edit_destination_alias_edit_text)).setText("Lake house");
        edit.findViewById(R.id.edit_destination_save_button).performClick();
        AndroidHost.follow();
        // The save leaves the route flagged to recompute its directions.
        assertTrue(DataProvider.getInstance().getCurrentRoute().getRecomputeDirections());

        // Opening the stops tab again asks the recompute question, which is read as the latest
        // alert dialog.
        AppFlow.openDrawerPosition(main, TAB_TYPE_DESTINATIONS);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.recompute_route_directions_title), shadowOf(question).getTitle());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        Route route = DataProvider.getInstance().getCurrentRoute();
        // Confirming clears the flag and fills the directions of leg 0, while the alias edit is
        // already on the server.
        assertFalse(route.getRecomputeDirections());
        assertFalse(route.getDirections(0).isEmpty());
        assertEquals("Lake house", AppFlow.serverRoute().stops.get(1).alias);
    }

    @Test
    public void renamingTheRouteShowsTheNewNameAndTheServerHasIt() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);

        // Tapping the header opens a dialog whose whole content view is the name field.
        main.findViewById(R.id.layoutHeader).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Thursday run");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertEquals("Thursday run", ((TextView) main.findViewById(R.id.textRouteName)).getText().toString());
        assertEquals("Thursday run", AppFlow.serverRoute().name);
    }

    @Test
    public void pullingToRefreshShowsWhatChangedOnTheServer() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        // The alias is changed in the server store directly, so only a refresh can bring it to the
        // screen.
        AppFlow.serverRoute().stops.get(1).alias = "Lake house";

        AppFlow.pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));

        // Row 1 is Lake Rd, whose alias text now reads the server value.
        TextView title = stopsList().getChildAt(1).findViewById(R.id.textAlias);
        assertEquals("Lake house", title.getText().toString());
    }

    @Test
    public void stopInfoShowsTheStopsFields() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);

        // Item 4 of row 1 opens AddressInfoActivity for Lake Rd, which pickStopMenuItem returns.
        AddressInfoActivity info = (AddressInfoActivity) AppFlow.pickStopMenuItem(main, 1, MENU_STOP_INFO);

        List<String> texts = new ArrayList<>();
        collectTexts(info.findViewById(R.id.address_info_container_linear_layout), texts);
        assertTrue(texts.toString(), texts.contains(LAKE_RD));
        assertTrue(texts.toString(), texts.contains("39.8185"));
        assertTrue(texts.toString(), texts.contains("-89.6188"));
    }

    // ---------------------------------------------------------------------------------------

    private ListView stopsList() {
        return main.findViewById(R.id.listDestinations);
    }

    private List<String> shownStops() {
        ListView list = stopsList();
        List<String> names = new ArrayList<>();
        // Reads only the rows laid out as child views; the short routes here all fit, so every
        // stop is counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textAlias)).getText().toString());
        }
        return names;
    }

    private List<String> serverStops() {
        List<String> names = new ArrayList<>();
        for (Store.Stop s : AppFlow.serverRoute().stops) {
            // Uses the full address, where shownStops uses the alias text; the tests that compare
            // both expect them to match.
            names.add(s.address);
        }
        return names;
    }

    private EditDestinationActivity openEditScreen(int row) {
        return (EditDestinationActivity) AppFlow.pickStopMenuItem(main, row, MENU_EDIT);
    }

    /**
     * Adds every text of a view tree in depth-first order. A TextView, EditText included, is taken
     * whole and not searched further, and views of other kinds are skipped.
     */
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
