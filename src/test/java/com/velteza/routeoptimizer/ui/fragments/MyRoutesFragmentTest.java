/*
 * Drives the My routes screen of MainTabActivity and checks the synced, searched and local lists
 * against the backend Store and the device database. Tests that need other data, such as extra
 * routes, a start time or a smaller plan, change the store before openMyRoutes. Row actions go
 * through AppFlow.pickRowMenuItem with an item index. The tests below use 0 to delete, 2 for the
 * start time and 3 to duplicate.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_MY_ROUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.CreateNewRouteActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.views.DateTimeDialog;
import com.velteza.routeoptimizer.views.UpsellingPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * My routes (drawer 1) from the launcher, signed in as the seeded team owner, against the backend
 * stand-in: the synced, searched and local lists, opening, deleting and duplicating a route, its
 * start time, a new route, and the plan gates in front of duplicate and assign.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRoutesFragmentTest {

    /**
     * JUnit makes a new instance for each test, so each test reaches the store afresh through
     * AppFlow.backend.
     */
    private final Store store = AppFlow.backend().store();
    private MainTabActivity main;

    /** Seventeen older routes "Extra 10".."Extra 26" of the owner, so the synced tab has two pages. */
    private void addExtraRoutes() {
        // Ids run from 3010 to 3026 for the owner, member 1001. Each created time is 864000 before
        // now and one less per step, so Extra 10 is the newest and Extra 26 the oldest.
        for (int i = 0; i < 17; i++) {
            Store.Route route = new Store.Route();
            route.id = "30" + (10 + i);
            route.name = "Extra " + (10 + i);
            route.memberId = 1001;
            route.created = Store.now() - 864000 - i;
            store.routes.put(route.id, route);
        }
    }

    private ListView openMyRoutes() {
        main = AppFlow.signInOwner();
        AppFlow.openDrawerPosition(main, TAB_TYPE_MY_ROUTES);
        // Signs in, opens the drawer entry and returns the synced list; the searched and local
        // lists are separate views.
        return (ListView) main.findViewById(R.id.listSyncedRoutes);
    }

    // ---- lists and route actions

    @Test
    public void syncedTabListsTheStandInRoutesAndPagesOnAtTheEnd() {
        addExtraRoutes();
        ListView synced = openMyRoutes();

        // The three seeded routes and the 17 extras make 20, but the first page holds 15.
        assertEquals(15, synced.getAdapter().getCount());
        assertEquals(Arrays.asList("Morning deliveries", "Office supplies", "Chatham visit", "Extra 10"),
                names(synced).subList(0, 4));

        // Selecting row 14, the last one loaded, asks for the next page, which brings the other 5.
        synced.setSelection(14);
        AndroidHost.settle();

        assertEquals(20, synced.getAdapter().getCount());
        assertEquals("Extra 26", names(synced).get(19));
    }

    @Test
    public void pullingDownWhileTheNextPageLoadsKeepsTheListWhole() throws Exception {
        addExtraRoutes();
        ListView synced = openMyRoutes();

        // Scrolled to the end: the next page is asked for, and the list is pulled down before it comes.
        synced.setSelection(14);
        // Only the main looper runs here, without settling, so the page request is still open when
        // the list is pulled.
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));

        // The list ends with 20 rows, starting again from the newest route.
        assertEquals(20, synced.getAdapter().getCount());
        assertEquals("Morning deliveries", names(synced).get(0));
    }

    @Test
    public void searchFindsARouteByName() throws Exception {
        openMyRoutes();
        main.findViewById(R.id.searched_routes_tab_relative_layout).performClick();
        AndroidHost.settle();
        // The search field is the action view of the options menu item, not a view in the layout.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search_route).getActionView();

        // Typed after a pause: the search goes out at once (quick keystrokes wait for one).
        Thread.sleep(1100);
        search.setQuery("chatham", false);
        AndroidHost.settle();

        assertEquals(Arrays.asList("Chatham visit"), names((ListView) main.findViewById(R.id.listSearchedRoutes)));
    }

    @Test
    public void openingASyncedRouteMakesItCurrentWithItsStops() {
        main = AppFlow.signInOwner();
        AppFlow.openRoute(main, "Office supplies");

        Route current = DataProvider.getInstance().getCurrentRoute();
        assertEquals("2002", current.getRouteId());
        assertEquals(3, current.getAddresses().size());
        assertEquals("Office supplies", ((TextView) main.findViewById(R.id.textRouteName)).getText().toString());
    }

    @Test
    public void deleteRemovesTheRouteOnBothSides() {
        main = AppFlow.signInOwner();
        AppFlow.openRoute(main, "Office supplies");
        ListView synced = (ListView) AppFlow.openDrawerPosition(main, TAB_TYPE_MY_ROUTES).getView().findViewById(R.id.listSyncedRoutes);

        // Item 0 of row 1 deletes Office supplies while it is the current route.
        AppFlow.pickRowMenuItem(synced, 1, 0);

        assertFalse(store.routes.containsKey("2002"));
        assertEquals(Arrays.asList("Morning deliveries", "Chatham visit"), names(synced));
        // -1 means the device database has no row for route 2002, and no current route is left
        // there or in DataProvider.
        assertEquals(-1, DBAdapter.getInstance(main).getTableRouteIdIfExist("2002"));
        assertNull(DBAdapter.getInstance(main).getCurrentRoute());
        assertNull(DataProvider.getInstance().getCurrentRoute().getRouteId());
    }

    @Test
    public void deletePickedForARowTheReloadedListNoLongerHasDeletesNothing() throws Exception {
        ListView synced = openMyRoutes();
        // Long-pressing row 2 with no view opens the route menu for Chatham visit.
        synced.getOnItemLongClickListener().onItemLongClick(synced, null, 2, 2);
        AndroidHost.settle();

        // While the menu is open, the list reloads without the route deleted on another device.
        store.routes.remove("2003");
        AppFlow.pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AndroidHost.settle();

        // The delete picked from the old menu must not hit the row now at that position, so both
        // remaining routes stay.
        assertEquals(Arrays.asList("Morning deliveries", "Office supplies"), names(synced));
        assertEquals(2, store.routes.size());
    }

    @Test
    public void duplicateAddsACopy() {
        ListView synced = openMyRoutes();

        // Item 3 of row 0 duplicates Morning deliveries; the copy is listed first and the store
        // grows from 3 to 4.
        AppFlow.pickRowMenuItem(synced, 0, 3);

        assertEquals("Route duplicated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Morning deliveries (copy)", names(synced).get(0));
        assertEquals(4, store.routes.size());
    }

    @Test
    public void startTimeReachesTheStandIn() {
        ListView synced = openMyRoutes();
        AppFlow.pickRowMenuItem(synced, 0, 2);
        // The start-time item opens DateTimeDialog as a child fragment of the current fragment,
        // found by its tag.
        DateTimeDialog dialog = (DateTimeDialog) main.getFragment().getChildFragmentManager()
                .findFragmentByTag("DateTimePickerDialog");
        DateTimePicker picker = (DateTimePicker) dialog.getView().findViewById(R.id.DateTimePicker);

        picker.updateDate(2027, Calendar.MARCH, 4);
        picker.updateTime(9, 30);
        dialog.getView().findViewById(R.id.SetDateTime).performClick();
        AndroidHost.settle();

        Calendar picked = Calendar.getInstance();
        // clear zeroes every field first, so seconds and milliseconds are 0 and the division gives
        // whole epoch seconds.
        picked.clear();
        picked.set(2027, Calendar.MARCH, 4, 9, 30);
        Store.Route route = store.routes.get("2001");
        // The route keeps the start as routeDate plus routeTime, so their sum is compared with the
        // picked instant.
        assertEquals(picked.getTimeInMillis() / 1000, route.routeDate + route.routeTime);
        assertEquals("Start time changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowShowsTheStartDateAndTimeAsPicked() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to Tokyo for this test and restored in finally, so other tests
        // keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(2027, Calendar.MARCH, 4, 20, 0);
            long start = picked.getTimeInMillis() / 1000;
            Store.Route route = store.routes.get("2001");
            // routeDate keeps the start cut to a whole UTC day and routeTime the seconds past it:
            // 20:00 in Tokyo is 11:00 UTC, so routeTime is 39600.
            route.routeDate = start - start % 86400;
            route.routeTime = start % 86400;
            ListView synced = openMyRoutes();

            String status = ((TextView) AppFlow.row(synced, 0).findViewById(R.id.textStatus)).getText().toString();
            // The row must show the time back in local Tokyo time, 08:00 PM; the text after the
            // semicolon is not checked.
            assertTrue(status, status.startsWith("03/04/2027 at 08:00 PM; "));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aNewRouteBecomesCurrentAndEmpty() {
        openMyRoutes();
        // Round trip is switched on in the user settings before the route is created, so the new
        // route must carry it.
        new Settings(main, Settings.SETTINGS_USER_PREFERENCES).putBoolean(Settings.KEY_SETTINGS_ROUNTRIP, true);
        main.findViewById(R.id.my_routes_fragment_add_route).performClick();
        Activity create = AndroidHost.follow();
        assertTrue(create instanceof CreateNewRouteActivity);

        ((TextView) create.findViewById(R.id.create_new_route_name_edit_text)).setText("Friday run");
        create.findViewById(R.id.create_new_route_button).performClick();

        // Creating returns to main with a new route that has no route id yet and no stops, and the
        // database's current route has the same table id.
        assertEquals(main, AndroidHost.follow());
        Route current = DataProvider.getInstance().getCurrentRoute();
        assertEquals("Friday run", current.getRouteName());
        assertTrue(current.getAddresses().isEmpty());
        assertNull(current.getRouteId());
        assertTrue(current.isRoundTrip());
        assertEquals(current.getTableId(), DBAdapter.getInstance(main).getCurrentRoute().getTableId());
    }

    // ---- local routes and plan gates

    @Test
    public void openingALocalRouteFromTheDeviceKeepsItsName() throws Exception {
        Route draft = new Route();
        draft.setRouteName("Draft by the river");
        openMyRoutes();
        // The draft is written to the device database after sign-in and the local list loads it on
        // its own, so the test waits for one row.
        DBAdapter.getInstance(main).addOrUpdateRoute(draft);
        main.findViewById(R.id.local_routes_tab_relative_layout).performClick();
        final ListView local = (ListView) main.findViewById(R.id.listLocalRoutes);
        AppFlow.waitUntil(() -> local.getAdapter().getCount() == 1);

        local.performItemClick(local.getChildAt(0), 0, 0);
        AndroidHost.settle();
        // Clicking the row asks for confirmation; the positive button opens the route and shows
        // DestinationsFragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertEquals("Draft by the river", DataProvider.getInstance().getCurrentRoute().getRouteName());
        assertTrue(main.getFragment() instanceof DestinationsFragment);
    }

    @Test
    public void withoutRoutesLeftOrATeamPlanDuplicateAndAssignOfferTheUpgrade() {
        Store.Member owner = store.members.get(1001L);
        // The owner is moved to the Mobile Free plan with no routes left before sign-in.
        owner.accountTypeId = 30;
        owner.accountTypeAlias = "Mobile Free";
        owner.maxRoutes = 0;
        ListView synced = openMyRoutes();

        AppFlow.pickRowMenuItem(synced, 0, 3);
        // Duplicate adds nothing to the store and shows UpgradeDialog.
        assertEquals(3, store.routes.size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("UpgradeDialog") != null);

        // Tapping the assign icon of row 0 shows UpsellingPopup, and no other activity is started.
        AppFlow.row(synced, 0).findViewById(R.id.assign_user_image_view).performClick();
        AndroidHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpsellingPopup);
        assertEquals(main, AndroidHost.follow());
    }

    // ---- helpers

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read from the adapter as Route objects, so rows off screen are counted
            // too.
            names.add(((Route) list.getAdapter().getItem(i)).getRouteName());
        }
        return names;
    }
}
