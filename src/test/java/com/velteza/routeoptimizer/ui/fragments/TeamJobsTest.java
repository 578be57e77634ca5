package com.velteza.routeoptimizer.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.ui.activities.AddUserActivity;
import com.velteza.routeoptimizer.ui.activities.EditUserActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.SelectUserActivity;
import com.velteza.routeoptimizer.ui.activities.UserMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;
import standin.backend.Store;

/**
 * The team jobs from the launcher: sign in as the seeded account owner, then the team list
 * (drawer 10), the team map (drawer 9), a member's track and assigning a member to a route,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    private static final long DANA = 1003;
    private static final long PAUL = 1004;

    private BackendServer backend;
    private MainTabActivity main;

    @Before
    public void signInAsOwner() throws Exception {
        backend = new BackendServer().start();
        main = TeamScreens.signIn("owner@example.com", "owner-pass");
    }

    @After
    public void stopBackend() {
        TeamScreens.closeAll();
        backend.stop();
    }

    // ---- team list and search (job 11)

    @Test
    public void teamListShowsTheMembersWithTheirRolesUnderTheirOwners() {
        ListView list = teamList();

        assertEquals("Olivia Owner|Adam Admin|Dana Driver|Paul Planner", rowTexts(list, R.id.user_name_text_view));
        assertEquals("Account Owner|Administrator|Driver|Route Planner", rowTexts(list, R.id.user_role_text_view));
        assertEquals("|\t\t|\t\t\t\t|\t\t", rowTexts(list, R.id.level_indicator_text_view));
    }

    @Test
    public void searchShowsOnlyTheMatchingMembers() throws Exception {
        ListView list = teamList();
        SearchView search = (SearchView) main.findViewById(R.id.team_search_view);
        final ListView results = (ListView) main.findViewById(R.id.user_search_result_list_view);

        search.setQuery("DRIVER@", false);
        TeamScreens.waitUntil(() -> results.getAdapter().getCount() > 0);

        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Dana Driver", rowTexts(results, R.id.user_name_text_view));
    }

    // ---- add, edit, remove, move, call (job 12)

    @Test
    public void anAddedSubUserAppearsUnderTheMemberItWasAddedTo() {
        ListView list = teamList();
        row(list, 3).findViewById(R.id.user_list_item_add_user_image_view).performClick();
        AddUserActivity form = TeamScreens.follow(main, AddUserActivity.class);
        type(form, R.id.add_edit_user_first_name_edit_text, "Nina");
        type(form, R.id.add_edit_user_last_name_edit_text, "New");
        type(form, R.id.add_edit_user_email_edit_text, "nina@example.com");
        type(form, R.id.add_edit_user_password_edit_text, "nina-pass");
        type(form, R.id.add_edit_user_confirm_password_edit_text, "nina-pass");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        TeamScreens.settle();
        returnResult(form);

        assertEquals("User added.", ShadowToast.getTextOfLatestToast());
        assertEquals("Olivia Owner|Adam Admin|Dana Driver|Paul Planner|Nina New", rowTexts(list, R.id.user_name_text_view));
        Store.Member nina = backend.store().memberByEmail("nina@example.com");
        assertEquals(Long.valueOf(PAUL), nina.ownerId);
        assertEquals("SUB_ACCOUNT_DRIVER", nina.type);
    }

    @Test
    public void addingWithAMismatchedPasswordSendsNothing() {
        row(teamList(), 0).findViewById(R.id.user_list_item_add_user_image_view).performClick();
        AddUserActivity form = TeamScreens.follow(main, AddUserActivity.class);
        type(form, R.id.add_edit_user_email_edit_text, "nina@example.com");
        type(form, R.id.add_edit_user_password_edit_text, "nina-pass");
        type(form, R.id.add_edit_user_confirm_password_edit_text, "other");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        TeamScreens.settle();

        assertEquals("The password confirmation does not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(backend.store().memberByEmail("nina@example.com"));
    }

    @Test
    public void editingAPlannerKeepsTheRoleAndSavesTheChange() {
        ListView list = teamList();
        row(list, 3).findViewById(R.id.user_list_item_edit_user_image_view).performClick();
        EditUserActivity form = TeamScreens.follow(main, EditUserActivity.class);
        Spinner role = (Spinner) form.findViewById(R.id.add_edit_user_user_type_spinner);
        assertEquals("Route Planner", role.getSelectedItem());
        type(form, R.id.add_edit_user_phone_edit_text, "217-555-0199");
        form.findViewById(R.id.add_edit_user_done_button).performClick();
        TeamScreens.settle();
        returnResult(form);

        assertEquals("User updated.", ShadowToast.getTextOfLatestToast());
        Store.Member paul = backend.store().members.get(PAUL);
        assertEquals("217-555-0199", paul.phone);
        assertEquals("SUB_ACCOUNT_PLANNER", paul.type);
    }

    @Test
    public void aRemovedMemberLeavesTheList() {
        ListView list = teamList();
        row(list, 2).findViewById(R.id.user_list_item_remove_user_image_view).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TeamScreens.settle();

        assertEquals("Olivia Owner|Adam Admin|Paul Planner", rowTexts(list, R.id.user_name_text_view));
        assertNull(backend.store().members.get(DANA));
    }

    @Test
    public void aMemberDraggedOntoAnotherMovesUnderIt() {
        ListView list = teamList();
        drag(list, 2, 3);

        assertEquals(Long.valueOf(PAUL), backend.store().members.get(DANA).ownerId);
        assertEquals("Olivia Owner|Adam Admin|Paul Planner|Dana Driver", rowTexts(list, R.id.user_name_text_view));
        assertEquals("|\t\t|\t\t|\t\t\t\t", rowTexts(list, R.id.level_indicator_text_view));
    }

    @Test
    public void aMemberCannotBeDraggedUnderItsOwnSubUser() {
        ListView list = teamList();
        drag(list, 2, 3);
        drag(list, 2, 3);

        assertEquals("A user cannot be moved below one of their own sub-users.", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(1001), backend.store().members.get(PAUL).ownerId);
    }

    @Test
    public void callingAMemberDialsTheirNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(teamList(), 2).findViewById(R.id.user_list_item_call_user_image_view).performClick();

        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0103", call.getDataString());
    }

    // ---- team map (job 13) and one member's track (job 14)

    @Test
    public void teamMapHoldsOneMarkerPerMemberWithAPositionAtThatPosition() {
        UsersMapFragment teamMap = (UsersMapFragment) TeamScreens.open(main, 9);

        Map<String, LatLng> markers = new HashMap<>();
        for (Marker marker : teamMap.googleMap.getMarkers()) {
            markers.put(((User) marker.getTag()).getName(), marker.getPosition());
        }
        assertEquals(2, markers.size());
        assertEquals(latestPosition(DANA), markers.get("Dana Driver"));
        assertEquals(latestPosition(1002), markers.get("Adam Admin"));
    }

    @Test
    public void aMembersTrackForTodayHoldsTodaysPointsWithThePinOnTheLatest() throws Exception {
        final UserMapFragment track = openDanasTrack("today");

        List<LatLng> today = positionsSince(DANA, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        TeamScreens.waitUntil(() -> !track.googleMap.getPolylines().isEmpty());
        List<LatLng> markers = new ArrayList<>();
        for (Marker marker : track.googleMap.getMarkers()) {
            markers.add(marker.getPosition());
        }
        List<LatLng> path = new ArrayList<>();
        for (Polyline line : track.googleMap.getPolylines()) {
            path.addAll(line.getPoints());
        }
        assertEquals(today, markers);
        assertEquals(today, path);
        assertEquals("Dana Driver", ((TextView) track.getActivity().findViewById(R.id.user_map_header_title_text_view)).getText());
    }

    @Test
    public void aTrackedPointShowsItsSpeedInMilesPerHour() throws Exception {
        UserMapFragment track = openDanasTrack("7days");

        Marker fastest = null;
        for (Marker marker : track.googleMap.getMarkers()) {
            if (((UserLocation) marker.getTag()).getSpeed() == 31) {
                fastest = marker;
            }
        }
        View info = track.getInfoContents(fastest);
        assertEquals("19 mph", ((TextView) info.findViewById(R.id.info_window_speed_value_text_view)).getText());
    }

    // ---- assigning a member to a route (job 15)

    @Test
    public void assigningAMemberToARouteSendsTheAssignmentAndSaysSo() {
        MainFragment routes = TeamScreens.open(main, 1);
        ListView synced = (ListView) TeamScreens.view(routes, R.id.listSyncedRoutes);
        View routeRow = row(synced, 0);
        String routeName = ((TextView) routeRow.findViewById(R.id.textName)).getText().toString();
        routeRow.findViewById(R.id.assign_user_image_view).performClick();
        SelectUserActivity select = TeamScreens.follow(main, SelectUserActivity.class);
        ListView members = (ListView) select.findViewById(R.id.user_list_view);
        assertEquals(View.GONE, row(members, 2).findViewById(R.id.user_list_item_remove_user_image_view).getVisibility());
        members.performItemClick(row(members, 2), 2, 2);
        returnResult(select);

        assertEquals("Dana Driver is now assigned to route " + routeName + ".", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().routes.values().stream()
                .anyMatch(route -> route.name.equals(routeName) && route.memberId == DANA));
    }

    // ---- helpers

    private ListView teamList() {
        MainFragment team = TeamScreens.open(main, 10);
        return (ListView) TeamScreens.view(team, R.id.user_list_view);
    }

    private static View row(ListView list, int position) {
        TeamScreens.pass(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowTexts(ListView list, int textViewId) {
        TeamScreens.pass(50);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(textViewId)).getText());
        }
        return texts.toString();
    }

    private static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** Hands a finished screen's result back to the main screen, as Android does. */
    private void returnResult(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        TeamScreens.settle();
    }

    /** Presses the grabber of one row, moves onto another row and lets go. */
    private static void drag(ListView list, int from, int to) {
        View fromRow = row(list, from);
        View grabber = fromRow.findViewById(R.id.user_list_item_grabber);
        float x = grabber.getLeft() + grabber.getWidth() / 2f;
        View toRow = row(list, to);
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromRow.getTop() + fromRow.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, toRow.getTop() + toRow.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, toRow.getTop() + toRow.getHeight() / 2f, 0));
        TeamScreens.settle();
    }

    /** Taps Dana's marker on the team map and picks a tracking period on her map. */
    private UserMapFragment openDanasTrack(String period) throws InterruptedException {
        UsersMapFragment teamMap = (UsersMapFragment) TeamScreens.open(main, 9);
        for (Marker marker : teamMap.googleMap.getMarkers()) {
            if (((User) marker.getTag()).getName().equals("Dana Driver")) {
                teamMap.googleMap.clickMarker(marker);
            }
        }
        UserMapActivity userMap = TeamScreens.follow(main, UserMapActivity.class);
        TeamScreens.pass(100);
        final UserMapFragment track = (UserMapFragment) userMap.getSupportFragmentManager().findFragmentById(R.id.map_container);
        TeamScreens.waitUntil(() -> !track.googleMap.getPolylines().isEmpty());
        PopupMenu menu = new PopupMenu(userMap, track.getView());
        menu.inflate(R.menu.tracking_period_menu);
        int item = period.equals("today") ? R.id.menu_tracking_period_today : R.id.menu_tracking_period_7_days;
        track.onContextItemSelected(menu.getMenu().findItem(item));
        TeamScreens.settle();
        return track;
    }

    private List<LatLng> positionsSince(long memberId, long since) {
        List<LatLng> positions = new ArrayList<>();
        for (Store.Position p : backend.store().positions) {
            if (p.memberId == memberId && p.ts >= since) {
                positions.add(new LatLng(p.lat, p.lng));
            }
        }
        return positions;
    }

    private LatLng latestPosition(long memberId) {
        Store.Position latest = null;
        for (Store.Position p : backend.store().positions) {
            if (p.memberId == memberId && (latest == null || p.ts > latest.ts)) {
                latest = p;
            }
        }
        return new LatLng(latest.lat, latest.lng);
    }
}
