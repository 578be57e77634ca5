/*
 * Tests of the activity feed fragment reached from the drawer, against twelve activities seeded
 * into the backend store before the stops screen opens. The first page lists ten newest first and
 * scrolling to the end loads the last two, with no more after that; a search lists only the
 * matching ones. A message the member posts must show at the top at once and clear the input, and
 * it is retried about every 20 s of clock time until the backend takes it, exactly once per
 * message. The helpers post a message, fake reaching the list's end through its scroll listener,
 * and count user_message activities in the store.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_ACTIVITY_FEED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.ActivityStreamItem;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * The activity feed of the current route (drawer 8): the backend's activities newest
 * first, page by page, and searched (work 47); a message of the member's own reaches the backend (50), and
 * waits while the network is away.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStreamFragmentTest {

    private MainTabActivity main;

    @Before
    public void openRoute() {
        Store store = AppFlow.backend().store();
        // Activity i is stamped now - 3600 + i * 60 s, so Activity 12 (now - 2880) is newest and
        // Activity 1 (now - 3540) oldest.
        for (int i = 1; i <= 12; i++) {
            JsonObject activity = store.activity(store.members.get(1002L), "update-destinations", "2001", 3003L,
                    "Activity " + i);
            activity.addProperty("activity_timestamp", Store.now() - 3600 + i * 60);
        }
        // The stops screen opens after seeding so the feed reads all twelve activities.
        main = AppFlow.openDriversStops();
    }

    @Test
    public void feedListsTheActivitiesNewestFirstPageByPage() throws Exception {
        ListView feed = (ListView) AppFlow.openDrawerPosition(main, TAB_TYPE_ACTIVITY_FEED).getView().findViewById(R.id.activity_stream_list_view);
        // The first page holds ten rows, Activity 12 down to Activity 3.
        assertEquals(10, feed.getCount());
        assertEquals("Activity 12", message(feed, 0));
        assertEquals("Activity 3", message(feed, 9));

        scrollToTheEnd(feed);
        assertEquals(12, feed.getCount());
        assertEquals("Activity 1", message(feed, 11));
        // A second scroll to the end must not add rows once all twelve are loaded.
        scrollToTheEnd(feed);
        assertEquals(12, feed.getCount());
    }

    @Test
    public void searchListsTheMatchingActivities() {
        ActivityStreamFragment feedScreen = (ActivityStreamFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_ACTIVITY_FEED);
        ((SearchView) feedScreen.getView().findViewById(R.id.activity_stream_search_view)).setQuery("activity 1", false);
        AndroidHost.settle();

        ListView feed = (ListView) feedScreen.getView().findViewById(R.id.activity_stream_list_view);
        // "activity 1" matches Activity 1, 10, 11 and 12 regardless of case; newest first they run
        // 12, 11, 10, 1.
        assertEquals(4, feed.getCount());
        assertEquals("Activity 12", message(feed, 0));
        assertEquals("Activity 1", message(feed, 3));
    }

    @Test
    public void ownMessageWaitsWhileOfflineAndThenReachesTheBackend() {
        ActivityStreamFragment feedScreen = (ActivityStreamFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_ACTIVITY_FEED);
        AndroidHost.setOnline(false);
        ((EditText) feedScreen.getView().findViewById(R.id.activity_stream_custom_activity_edit_text)).setText("On my way");
        feedScreen.getView().findViewById(R.id.activity_stream_add_custom_activity_image_view).performClick();
        AndroidHost.settle();

        ListView feed = (ListView) feedScreen.getView().findViewById(R.id.activity_stream_list_view);
        // The message shows locally before the backend has it.
        assertEquals("On my way", message(feed, 0));
        assertEquals("", ((EditText) feedScreen.getView().findViewById(R.id.activity_stream_custom_activity_edit_text)).getText().toString());
        assertFalse(backendHas("On my way"));

        AndroidHost.setOnline(true);
        // Moving the clock 20 s forward lets the queued send be tried again now that the network
        // is back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AndroidHost.settle();
        assertTrue(backendHas("On my way"));
    }

    @Test
    public void twoMessagesPostedOneAfterTheOtherReachTheBackendOnceEach() {
        ActivityStreamFragment feedScreen = (ActivityStreamFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_ACTIVITY_FEED);
        post(feedScreen, "On my way");
        post(feedScreen, "Arrived");
        AndroidHost.settle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AndroidHost.settle();

        // Posting twice in a row and then waiting for a retry must not send either message a
        // second time.
        assertEquals(1, backendCount("On my way"));
        assertEquals(1, backendCount("Arrived"));
    }

    @Test
    public void aMessageAfterOneThatWentThroughOnARetryGetsItsOwnTries() throws Exception {
        ActivityStreamFragment feedScreen = (ActivityStreamFragment) AppFlow.openDrawerPosition(main, TAB_TYPE_ACTIVITY_FEED);
        AppFlow.backend().stop();
        post(feedScreen, "On my way");
        AndroidHost.settle();
        // Three retries of 20 s each fail while the backend is stopped.
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            AndroidHost.settle();
        }
        AppFlow.backend().start();
        // One more retry after restart delivers the first message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AndroidHost.settle();
        assertTrue(backendHas("On my way"));

        AppFlow.backend().stop();
        post(feedScreen, "Arrived");
        AndroidHost.settle();
        AppFlow.backend().start();
        // The second message must get through on its first retry after restart, so the tries used
        // by the first message must not count against it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AndroidHost.settle();
        assertTrue(backendHas("Arrived"));
    }

    // ------------------------------------------------------

    /** The member types a message of her own and taps send. */
    private static void post(ActivityStreamFragment feedScreen, String message) {
        ((EditText) feedScreen.getView().findViewById(R.id.activity_stream_custom_activity_edit_text)).setText(message);
        feedScreen.getView().findViewById(R.id.activity_stream_add_custom_activity_image_view).performClick();
    }

    /** The member scrolls down until the last row shows. */
    private static void scrollToTheEnd(ListView feed) throws Exception {
        // Reads AbsListView's private scroll listener by reflection, so this helper depends on
        // that framework field name.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(feed)).onScroll(feed, 1, feed.getCount() - 1, feed.getCount());
        AndroidHost.settle();
    }

    private static String message(ListView feed, int position) {
        return ((ActivityStreamItem) feed.getItemAtPosition(position)).getMessage();
    }

    private boolean backendHas(String message) {
        return backendCount(message) > 0;
    }

    private int backendCount(String message) {
        int count = 0;
        for (JsonObject activity : AppFlow.backend().store().activities) {
            // Only user_message activities are counted, so the seeded update-destinations
            // activities never match.
            if (message.equals(activity.get("activity_message").getAsString())
                    && "user_message".equals(activity.get("activity_type").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
