/*
 * Checks that changes made from another member's session reach the signed-in driver live, on the
 * stops list and as notifications. Setup starts real-time updates, opens the driver's stops screen
 * and waits until AccountUtils holds a socket id, the sign that the connection is up. Each test
 * then acts through AppFlow.otherSession and polls with waitUntil, because fetching and showing
 * happen asynchronously. visitedStop scans the stops adapter to find whether, and where, a given
 * stop shows visited.
 */
package com.velteza.routeoptimizer.services.pusher_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.pusher.PusherServer;

/**
 * Real-time updates: the connectivity broadcast starts PusherNotificationService, which joins the
 * member's update channel on the Pusher stand-in; a change another member makes to the current
 * route arrives as an event, the route is fetched again (work 8) and its stops show the change; a
 * team member's message is announced with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PusherNotificationServiceTest {

    /**
     * The application is used to resolve strings and to read the broadcasts it sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can count the live connections on the server.
     */
    private PusherServer pusher;
    private MainTabActivity main;

    @Before
    public void signInDriverOnRoute() throws Exception {
        pusher = AppFlow.startRealTimeUpdates();
        main = AppFlow.openDriversStops();
        // Waits for the socket id, so events triggered afterwards find the channel already joined.
        AppFlow.waitUntil(() -> AccountUtils.getPusherSocketID() != null);
    }

    @Test
    public void anotherMembersChangeToTheCurrentRouteIsFetchedAndShown() throws Exception {
        final ListView stops = (ListView) main.findViewById(R.id.listDestinations);
        // Stop 3004 starts unvisited, so the later change is visible as a flip.
        assertEquals(-1, visitedStop(stops, 3004));

        // The PUT sends its fields as a query string with no body; is_visited=1 marks the stop.
        AppFlow.otherSession("admin@example.com", "admin-pass", "PUT", "api/route/address/visited",
                "route_id=2001&route_destination_id=3004&is_visited=1", null);
        // Polls until the refetched route shows the stop visited in the adapter.
        AppFlow.waitUntil(() -> visitedStop(stops, 3004) >= 0);

        // A null convertView makes the adapter build a fresh row for the stop's position.
        ImageView visited = (ImageView) stops.getAdapter().getView(visitedStop(stops, 3004), null, stops)
                .findViewById(R.id.inflater_destination_list_item_visit);
        // The visit icon must have been created from the visited-on drawable resource.
        assertEquals(R.drawable.icon_visited_on, shadowOf(visited.getDrawable()).getCreatedFromResId());
        Notification notification = AppFlow.notifications().get(0);
        assertEquals(app.getString(R.string.notification_destination_visited),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // Only the start is checked, so any text after the address does not matter.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Adam Admin: marked 620 Park Blvd"));
    }

    @Test
    public void aSecondChangeWithinTwoSecondsOfTheFirstIsFetchedToo() throws Exception {
        final ListView stops = (ListView) main.findViewById(R.id.listDestinations);
        AppFlow.otherSession("admin@example.com", "admin-pass", "PUT", "api/route/address/visited",
                "route_id=2001&route_destination_id=3004&is_visited=1", null);
        AppFlow.waitUntil(() -> visitedStop(stops, 3004) >= 0);

        // Sent right after the first change; the wait below passes only if this second change is
        // fetched too and the stop turns back to unvisited.
        AppFlow.otherSession("admin@example.com", "admin-pass", "PUT", "api/route/address/visited",
                "route_id=2001&route_destination_id=3004&is_visited=0", null);
        AppFlow.waitUntil(() -> visitedStop(stops, 3004) < 0);
    }

    @Test
    public void aTeamMembersMessageIsAnnouncedAndItsNotificationOpensTheActivityFeed() throws Exception {
        // An empty query with a JSON body carrying the message text.
        AppFlow.otherSession("admin@example.com", "admin-pass", "POST", "api/activity/add", "",
                "{\"activity_message\":\"On my way\"}");
        AppFlow.waitUntil(() -> !AppFlow.notifications().isEmpty());

        Notification notification = AppFlow.notifications().get(0);
        assertEquals("Adam Admin: On my way", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent is unwrapped to the intent it would start.
        Intent feed = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue(feed.getBooleanExtra(MainTabActivity.INTENT_KEY_OPEN_ACTIVITY_STREAM, false));
        // ORs over every broadcast the application sent; one match is enough.
        boolean announced = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            announced |= "ACTION_NEW_MESSAGE_RECEIVED".equals(broadcast.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void startsWhileConnectingShareOneConnection() throws Exception {
        // A service destroyed in an earlier test may still be retrying its connection; it closes
        // it as soon as it comes up, so the count is checked once it has settled.
        AppFlow.waitUntil(() -> pusher.getConnections().size() == 1);
    }

    /** The stop's row when it shows visited, else -1. */
    private static int visitedStop(ListView stops, long addressId) {
        // Returns the first row whose stop has this id and shows visited; a row with the id but
        // not visited is passed over.
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            Address stop = (Address) stops.getAdapter().getItem(i);
            if (stop.getAddressID() == addressId && stop.isVisited()) {
                return i;
            }
        }
        return -1;
    }
}
