/*
 * Drives the team screens of the seeded owner account through Robolectric and checks each visible
 * result against the backend's Store, which the tests read directly. Lists are read row by row
 * through rowTexts, which settles pending work first; rows are addressed by position, so most
 * tests rely on the seeded order owner, admin, driver, planner. Map tests compare markers and
 * polylines with positions filtered from store.positions, and openDanasTrack walks from the team
 * map to one member's track before picking a period.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_GPS4ME_USERS_MAP;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_MY_ROUTES;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.ui.activities.AddUserActivity;
import com.velteza.routeoptimizer.ui.activities.EditUserActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.SelectUserActivity;
import com.velteza.routeoptimizer.ui.activities.UserMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * The team screens from the launcher: sign in as the seeded account owner, then the team list
 * (drawer 10), the team map (drawer 9), a member's track and assigning a member to a route,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Backend ids of the seeded driver and planner; the admin is 1002 in the map test, and the
     * planner's seeded owner id is 1001, as the drag test asserts.
     */
    private static final long DANA = 1003;
    private static final long PAUL = 1004;

    /**
     * Backend state the assertions read after each UI action, without going through the app.
     */
    private final Store store = AppFlow.backend().store();
    private MainTabActivity main;

    @Before
    public void signInAsOwner() {
        main = AppFlow.signInOwner();
    }

    // ---- team list and search

    @Test
    public void teamListShowsTheMembersWithTheirRolesUnderTheirOwners() {
        ListView list = teamList();

        assertEquals("Olivia Owner|Adam Admin|Dana Driver|Paul Planner", rowTexts(list, R.id.user_name_text_view));
        assertEquals("Account Owner|Administrator|Driver|Route Planner", rowTexts(list, R.id.user_role_text_view));
        // Indentation shows depth, two tabs per level: the owner row has none, the admin and the
        // planner two each, and the driver four, one level deeper than the admin listed before it.
        assertEquals("|\t\t|\t\t\t\t|\t\t", rowTexts(list, R.id.level_indicator_text_view));
    }

    @Test
    public void searchShowsOnlyTheMatchingMembers() throws Exception {
        ListView list = teamList();
        SearchView search = (SearchView) main.findViewById(R.id.team_search_view);
        final ListView results = (ListView) main.findViewById(R.id.user_search_result_list_view);

        search.setQuery("DRIVER@", false);
        // The search results arrive asynchronously, so the test polls until the results adapter
        // has a row before checking visibility.
        AppFlow.waitUntil(() -> results.getAdapter().getCount() > 0);

        assertEquals(View.VISIBLE, results.getVisibility());
        // While results show, the full team list is GONE, not just hidden.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Dana Driver", rowTexts(results, R.id.user_name_text_view));
    }

    // ---- add, edit, remove, move, call

    @Test
    public void anAddedSubUserAppearsUnderTheMemberItWasAddedTo() {
        // The account is moved to TEAM_PLAN before the add form is used; the mismatched-password
        // test adds from row 0 without it.
        AppFlow.buyBusinessPlan(main, AppFlow.TEAM_PLAN);
        ListView list = teamList();
        // Row 3 is the planner, so the new member must come back with the planner's id as its
        // owner.
        AppFlow.row(list, 3).findViewById(R.id.user_list_item_add_user_image_view).performClick();
        AddUserActivity form = (AddUserActivity) AndroidHost.follow();
        type(form, R.id.add_edit_user_first_name_edit_text, "Nina");
        type(form, R.id.add_edit_user_last_name_edit_text, "New");
        type(form, R.id.add_edit_user_email_edit_text, "nina@example.com");
        type(form, R.id.add_edit_user_password_edit_text, "nina-pass");
        type(form, R.id.add_edit_user_confirm_password_edit_text, "nina-pass");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        // Saving closes the form and returns to the same main activity instance, not a new one.
        assertSame(main, AndroidHost.follow());

        assertEquals("User added.", ShadowToast.getTextOfLatestToast());
        assertEquals("Olivia Owner|Adam Admin|Dana Driver|Paul Planner|Nina New", rowTexts(list, R.id.user_name_text_view));
        Store.Member nina = store.memberByEmail("nina@example.com");
        assertEquals(Long.valueOf(PAUL), nina.ownerId);
        // The stored type is the driver sub-account type although the test never sets the role
        // spinner.
        assertEquals("SUB_ACCOUNT_DRIVER", nina.type);
    }

    @Test
    public void addingWithAMismatchedPasswordSendsNothing() {
        // No plan is bought here; the mismatch is rejected before anything reaches the backend.
        AppFlow.row(teamList(), 0).findViewById(R.id.user_list_item_add_user_image_view).performClick();
        AddUserActivity form = (AddUserActivity) AndroidHost.follow();
        type(form, R.id.add_edit_user_email_edit_text, "nina@example.com");
        type(form, R.id.add_edit_user_password_edit_text, "nina-pass");
        type(form, R.id.add_edit_user_confirm_password_edit_text, "other");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        AndroidHost.settle();

        assertEquals("The password confirmation does not match.", ShadowToast.getTextOfLatestToast());
        // The form stays open and the store holds no member with that e-mail.
        assertFalse(form.isFinishing());
        assertNull(store.memberByEmail("nina@example.com"));
    }

    @Test
    public void editingAPlannerKeepsTheRoleAndSavesTheChange() {
        ListView list = teamList();
        AppFlow.row(list, 3).findViewById(R.id.user_list_item_edit_user_image_view).performClick();
        EditUserActivity form = (EditUserActivity) AndroidHost.follow();
        Spinner role = (Spinner) form.findViewById(R.id.add_edit_user_user_type_spinner);
        // The spinner preselects the member's current role, so saving with only the phone changed
        // must keep the planner type in the store.
        assertEquals("Route Planner", role.getSelectedItem());
        type(form, R.id.add_edit_user_phone_edit_text, "217-555-0199");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        assertSame(main, AndroidHost.follow());

        assertEquals("User updated.", ShadowToast.getTextOfLatestToast());
        Store.Member paul = store.members.get(PAUL);
        assertEquals("217-555-0199", paul.phone);
        assertEquals("SUB_ACCOUNT_PLANNER", paul.type);
    }

    @Test
    public void aRemovedMemberLeavesTheList() {
        ListView list = teamList();
        // Row 2 is the driver; removal happens only after the warning dialog's positive button is
        // pressed.
        AppFlow.row(list, 2).findViewById(R.id.user_list_item_remove_user_image_view).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal reach the store and the list refresh before rows are read.
        AndroidHost.settle();

        assertEquals("Olivia Owner|Adam Admin|Paul Planner", rowTexts(list, R.id.user_name_text_view));
        assertNull(store.members.get(DANA));
    }

    @Test
    public void aMemberDraggedOntoAnotherMovesUnderIt() {
        ListView list = teamList();
        // Drags the driver's grabber (row 2) onto the planner (row 3).
        drag(list, 2, 3);

        assertEquals(Long.valueOf(PAUL), store.members.get(DANA).ownerId);
        assertEquals("Olivia Owner|Adam Admin|Paul Planner|Dana Driver", rowTexts(list, R.id.user_name_text_view));
        // After the move the planner sits at depth one with two tabs and the driver, now its
        // sub-user, at depth two with four tabs, listed right after it.
        assertEquals("|\t\t|\t\t|\t\t\t\t", rowTexts(list, R.id.level_indicator_text_view));
    }

    @Test
    public void aMemberCannotBeDraggedUnderItsOwnSubUser() {
        ListView list = teamList();
        // The first drag gives rows owner, admin, planner, driver; the second then drags the
        // planner, now row 2, onto its own new sub-user at row 3, which must be refused.
        drag(list, 2, 3);
        drag(list, 2, 3);

        assertEquals("A user cannot be moved below one of their own sub-users.", ShadowToast.getTextOfLatestToast());
        // The planner keeps its seeded owner 1001, so the refused move changed nothing in the
        // store.
        assertEquals(Long.valueOf(1001), store.members.get(PAUL).ownerId);
    }

    @Test
    public void callingAMemberDialsTheirNumber() {
        AppFlow.row(teamList(), 2).findViewById(R.id.user_list_item_call_user_image_view).performClick();

        // The call button starts an activity; Robolectric records that intent and the test reads
        // it from the activity's shadow.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the driver's stored phone number.
        assertEquals("tel:217-555-0103", call.getDataString());
    }

    // ---- team map and one member's track

    @Test
    public void teamMapHoldsOneMarkerPerMemberWithAPositionAtThatPosition() {
        UsersMapFragment teamMap = (UsersMapFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_GPS4ME_USERS_MAP);

        Map<String, LatLng> markers = new HashMap<>();
        // Each marker carries its User as tag, so collecting by name turns the markers into a
        // name-to-position map.
        for (Marker marker : teamMap.googleMap.getMarkers()) {
            markers.put(((User) marker.getTag()).getName(), marker.getPosition());
        }
        // Only two members have stored positions, so exactly two markers are expected, each at
        // that member's latest position.
        assertEquals(2, markers.size());
        assertEquals(latestPosition(DANA), markers.get("Dana Driver"));
        assertEquals(latestPosition(1002), markers.get("Adam Admin"));
    }

    @Test
    public void aMembersTrackForTodayHoldsTodaysPointsWithThePinOnTheLatest() throws Exception {
        UserMapFragment track = openDanasTrack("today");

        // Start of today in the device's zone as epoch seconds, which positionsSince compares with
        // the store's timestamps.
        List<LatLng> today = positionsSince(DANA, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        List<LatLng> markers = new ArrayList<>();
        for (Marker marker : track.googleMap.getMarkers()) {
            markers.add(marker.getPosition());
        }
        List<LatLng> path = new ArrayList<>();
        for (Polyline line : track.googleMap.getPolylines()) {
            path.addAll(line.getPoints());
        }
        // Markers and the polyline points must both equal today's points in store order, so no
        // older point may be drawn.
        assertEquals(today, markers);
        assertEquals(today, path);
        assertEquals("Dana Driver", ((TextView) track.getActivity().findViewById(R.id.user_map_header_title_text_view)).getText());
    }

    @Test
    public void aTrackedPointShowsItsSpeedInMilesPerHour() throws Exception {
        UserMapFragment track = openDanasTrack("7days");

        Marker fastest = null;
        for (Marker marker : track.googleMap.getMarkers()) {
            // Picks the point whose stored speed is 31; its info window must read 19 mph, so the
            // window converts the stored speed to miles per hour and shows a whole number.
            if (((UserLocation) marker.getTag()).getSpeed() == 31) {
                fastest = marker;
            }
        }
        View info = track.getInfoContents(fastest);
        assertEquals("19 mph", ((TextView) info.findViewById(R.id.info_window_speed_value_text_view)).getText());
    }

    // ---- assigning a member to a route

    @Test
    public void assigningAMemberToARouteSendsTheAssignmentAndSaysSo() {
        AppFlow.buyBusinessPlan(main, AppFlow.TEAM_PLAN);
        // The first synced route's name is read before assigning, so the toast and the stored
        // route can be matched by it.
        ListView synced = (ListView) AppFlow.openDrawerPosition(main, TAB_TYPE_MY_ROUTES).getView().findViewById(R.id.listSyncedRoutes);
        View routeRow = AppFlow.row(synced, 0);
        String routeName = ((TextView) routeRow.findViewById(R.id.textName)).getText().toString();
        routeRow.findViewById(R.id.assign_user_image_view).performClick();
        SelectUserActivity select = (SelectUserActivity) AndroidHost.follow();
        ListView members = (ListView) select.findViewById(R.id.user_list_view);
        // In the picker the remove button is GONE; the toast below confirms that row 2 is the
        // driver.
        assertEquals(View.GONE, AppFlow.row(members, 2).findViewById(R.id.user_list_item_remove_user_image_view).getVisibility());
        members.performItemClick(AppFlow.row(members, 2), 2, 2);
        assertSame(main, AndroidHost.follow());

        assertEquals("Dana Driver is now assigned to route " + routeName + ".", ShadowToast.getTextOfLatestToast());
        // The assignment must reach the backend: some stored route with that name now carries the
        // driver's id.
        assertTrue(store.routes.values().stream()
                .anyMatch(route -> route.name.equals(routeName) && route.memberId == DANA));
    }

    // ---- helpers

    private ListView teamList() {
        // Reopens the team entry of the drawer on each call and returns its user list view.
        return (ListView) AppFlow.openDrawerPosition(main, TAB_TYPE_TEAM).getView().findViewById(R.id.user_list_view);
    }

    private static String rowTexts(ListView list, int textViewId) {
        // Settles first so loads and refreshes are done before rows are read.
        AndroidHost.settle();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins one TextView's text per attached row with "|": rows A, B, C give "A|B|C", and
            // an empty text gives an empty segment, as the owner's level indicator does.
            texts.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(textViewId)).getText());
        }
        return texts.toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** Drags one row by its grabber onto another. */
    private static void drag(ListView list, int from, int to) {
        // Finds the grabber inside the source row and drops it on the whole target row.
        AppFlow.drag(list, AppFlow.row(list, from).findViewById(R.id.user_list_item_grabber), AppFlow.row(list, to));
    }

    /** Taps Dana's marker on the team map and picks a tracking period on her map. */
    private UserMapFragment openDanasTrack(String period) throws InterruptedException {
        UsersMapFragment teamMap = (UsersMapFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_GPS4ME_USERS_MAP);
        // Clicks each marker whose User is named as the driver.
        for (Marker marker : teamMap.googleMap.getMarkers()) {
            if (((User) marker.getTag()).getName().equals("Dana Driver")) {
                teamMap.googleMap.clickMarker(marker);
            }
        }
        UserMapActivity userMap = (UserMapActivity) AndroidHost.follow();
        final UserMapFragment track = (UserMapFragment) userMap.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // Waits for the track's first polyline so the period is chosen only after the track has
        // loaded.
        AppFlow.waitUntil(() -> !track.googleMap.getPolylines().isEmpty());
        // The PopupMenu is never shown; it only inflates the tracking-period menu so a real
        // MenuItem can be passed to onContextItemSelected.
        PopupMenu menu = new PopupMenu(userMap, track.getView());
        menu.inflate(R.menu.tracking_period_menu);
        // Any period other than "today" selects the seven-day item.
        int item = period.equals("today") ? R.id.menu_tracking_period_today : R.id.menu_tracking_period_7_days;
        track.onContextItemSelected(menu.getMenu().findItem(item));
        AndroidHost.settle();
        return track;
    }

    private List<LatLng> positionsSince(long memberId, long since) {
        List<LatLng> positions = new ArrayList<>();
        for (Store.Position p : store.positions) {
            // The bound is inclusive, and results keep store order, which the track test compares
            // against directly.
            if (p.memberId == memberId && p.ts >= since) {
                positions.add(new LatLng(p.lat, p.lng));
            }
        }
        return positions;
    }

    private LatLng latestPosition(long memberId) {
        Store.Position latest = null;
        for (Store.Position p : store.positions) {
            // The strict comparison keeps the first of equal timestamps; the member needs at least
            // one stored position, or latest stays null.
            if (p.memberId == memberId && (latest == null || p.ts > latest.ts)) {
                latest = p;
            }
        }
        return new LatLng(latest.lat, latest.lng);
    }
}
