package com.velteza.routeoptimizer;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_DESTINATIONS;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_MY_ROUTES;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_PURCHASES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.Store;
import standin.geocoding.GeocodingServer;
import standin.host.AndroidHost;
import standin.pusher.PusherServer;

/**
 * Shared steps of the tests, which run the app from its screens against the stand-in servers:
 * the servers (each started on its first use in a test; the test application stops them after
 * it) and another member's device calling the backend, signing a seeded member in on the
 * sign-in screen (works 2 and 1) to reach the main screen,
 * a drawer position, a route made current (a synced one from My Routes, or a new one of seeded
 * places), a stop's long-press menu, pulling a list down and the device's position.
 * AndroidHost does Android's part: AndroidHost.settle() after a click, follow() where a screen
 * opens or closes; waitUntil where the app works on threads of its own.
 */
public final class AppFlow {

    /** Seeded owner of a team (primary account), on the free plan until a test buys one. */
    public static final String OWNER_EMAIL = "owner@example.com";
    public static final String OWNER_PASSWORD = "owner-pass";

    /** Seeded places the backend's geocoding knows. */
    public static final String MAIN_ST = "100 Main St, Springfield, IL 62701";
    public static final String LAKE_RD = "9 Lake Rd, Springfield, IL 62702";
    public static final String OAK_AVE = "12 Oak Ave, Springfield, IL 62701";

    /** Items of a stop's long-press menu for a member who may edit (DestinationsFragment). */
    public static final int MENU_ADD_NOTE = 1;
    public static final int MENU_SHOW_NOTES = 2;
    public static final int MENU_EDIT_CUSTOM_DATA = 4;

    private static BackendServer backend;
    private static PusherServer pusher;
    private static GeocodingServer geocoding;

    private AppFlow() {
    }

    // ---- the stand-in servers

    /** The backend stand-in of this test. */
    public static BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /**
     * Real-time updates: the Pusher stand-in runs; the host's connectivity broadcast starts the
     * app's Pusher service once the main screen is up.
     */
    public static PusherServer startRealTimeUpdates() throws InterruptedException {
        pusher = new PusherServer(backend().store()).begin();
        return pusher;
    }

    /** The geocoding stand-in that uploaded rows are geocoded by. */
    public static void startGeocoding() {
        geocoding = new GeocodingServer(backend().store()).start();
    }

    /** Stops the servers the test started (the test application, after each test). */
    public static void stopServers() throws InterruptedException {
        if (geocoding != null) {
            geocoding.stop();
        }
        if (pusher != null) {
            pusher.stop();
        }
        if (backend != null) {
            backend.stop();
        }
        geocoding = null;
        pusher = null;
        backend = null;
    }

    /**
     * Another member's device sends one request with its own session; a JSON body goes as is.
     */
    public static void otherSession(String email, String password, String method, String path, String query,
                                     String json) throws Exception {
        JsonObject session = JsonParser.parseString(http("POST", "api/session/authenticate",
                "email=" + email + "&password=" + password, null)).getAsJsonObject();
        http(method, path, query + "&session_guid=" + session.get("session_guid").getAsString()
                + "&member_id=" + session.get("member_id").getAsString(), json);
    }

    private static String http(String method, String path, String query, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + path + "?" + query)
                .openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- sign-in and the main screen

    /**
     * The sign-in screen, as the start opens it for a member who is not signed in; the member
     * will accept the app's permission prompts.
     */
    public static LoginActivity openSignIn() {
        backend();
        AndroidHost.grantRequestedPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_STARTED_FROM, LoginActivity.EXTRA_STARTED_FROM_SPLASH);
        return AndroidHost.launch(LoginActivity.class, intent);
    }

    /** Types the e-mail and password on the sign-in screen and taps Sign In; returns the screen on top. */
    public static Activity submitSignIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_activity_email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_activity_password_edit)).setText(password);
        login.findViewById(R.id.login_activity_submit).performClick();
        return AndroidHost.follow();
    }

    /** Signs the member in on the sign-in screen and returns the main screen it opens. */
    public static MainTabActivity signIn(String email, String password) {
        Activity screen = submitSignIn(openSignIn(), email, password);
        assertTrue("sign-in did not open the main screen: " + screen, screen instanceof MainTabActivity);
        return (MainTabActivity) screen;
    }

    public static MainTabActivity signInOwner() {
        return signIn(OWNER_EMAIL, OWNER_PASSWORD);
    }

    /** Taps a drawer row (hidden ones too) and returns the screen shown. */
    public static MainFragment openDrawerPosition(MainTabActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        AndroidHost.settle();
        return main.getFragment();
    }

    // ---- plans

    /** The business plans on drawer 0's upgrade screen: card 0 Independent Professional, 1 Team. */
    public static final int PROFESSIONAL_PLAN = 0;
    public static final int TEAM_PLAN = 1;

    /** Buys a business plan on drawer 0's upgrade screen, the store told by the test to take the payment. */
    public static void buyBusinessPlan(MainTabActivity main, int card) {
        openDrawerPosition(main, TAB_TYPE_PURCHASES);
        main.findViewById(R.id.business_tab_relative_layout).performClick();
        AndroidHost.settle();
        StoreBillingService.payNextPurchase();
        tapSubscribe(main, R.id.business_plans_summary_recycler_view, R.id.business_tab_content_relative_layout, card);
        answerStore(main);
    }

    /** On an upgrade screen, taps a plan's summary card, then Subscribe on its tour. */
    public static void tapSubscribe(Activity screen, int summariesId, int tabContentId, int card) {
        ((RecyclerView) screen.findViewById(summariesId)).getChildAt(card).performClick();
        AndroidHost.settle();
        View subscribe = screen.findViewById(tabContentId).findViewById(R.id.tour_subscribe_button_text_view);
        assertTrue(subscribe.isShown());
        subscribe.performClick();
        AndroidHost.settle();
    }

    /** The store's purchase screen, opened from the screen, answers and closes; its answer goes back to the screen. */
    public static void answerStore(Activity screen) {
        Intent storeScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(StoreBillingService.PurchaseScreen.class, storeScreen).setup().get();
        assertTrue(store.isFinishing());
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        AndroidHost.settle();
    }

    // ---- the current route and its stops

    /** In My Routes (drawer 1), taps the synced route and confirms: it is current and its stops show. */
    public static void openRoute(MainTabActivity main, String name) {
        ListView routes = (ListView) openDrawerPosition(main, TAB_TYPE_MY_ROUTES).getView().findViewById(R.id.listSyncedRoutes);
        for (int i = 0; i < routes.getCount(); i++) {
            if (name.equals(((Route) routes.getItemAtPosition(i)).getRouteName())) {
                routes.performItemClick(null, i, i);
            }
        }
        AndroidHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.follow();
        assertEquals(name, DataProvider.getInstance().getCurrentRoute().getRouteName());
        assertTrue(main.getFragment() instanceof DestinationsFragment);
    }

    /** The seeded driver signs in and opens the stops of her route (2001). */
    public static MainTabActivity openDriversStops() {
        MainTabActivity main = signIn("driver@example.com", "driver-pass");
        openRoute(main, "Morning deliveries");
        return main;
    }

    /**
     * The owner signs in, stores a new route of the seeded places as the current one (as adding
     * stops to a route without an id does) and opens its stops; planned first with the Plan
     * button (work 11) when asked.
     */
    public static MainTabActivity signInWithRoute(boolean planned, String... places) {
        MainTabActivity main = signInOwner();
        DataProvider.getInstance().setCurrentRoute(new Route());
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(main));
        for (String name : places) {
            DataProvider.getInstance().getCurrentRoute().addAddressToRoute(place(name));
        }
        openDrawerPosition(main, TAB_TYPE_DESTINATIONS);
        if (planned) {
            main.findViewById(R.id.buttonPlanRoute).performClick();
            AndroidHost.settle();
            openDrawerPosition(main, TAB_TYPE_DESTINATIONS);
        }
        return main;
    }

    /** A seeded place as a stop. */
    public static Address place(String name) {
        for (Store.Place place : backend().store().places) {
            if (place.name().equals(name)) {
                return new Address(name, place.lat, place.lng);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The backend's copy of the current route. */
    public static Store.Route serverRoute() {
        return backend().store().routes.get(DataProvider.getInstance().getCurrentRoute().getRouteId());
    }

    /** The backend's copy of a stop of the current route. */
    public static Store.Stop serverStop(long stopId) {
        for (Store.Stop stop : serverRoute().stops) {
            if (stop.id == stopId) {
                return stop;
            }
        }
        throw new AssertionError("no stop " + stopId);
    }

    /** A stop marked visited while offline waits in the queue of pending data. */
    public static void queueVisitedMark(Context context) {
        Address stop = new Address(OAK_AVE, 39.7990, -89.6520);
        stop.setAddressID(3002);
        DBAdapter.getInstance(context).addAddressToTemp(stop, DBAdapter.OPERATION_TYPE_MARK_AS_VISITED);
    }

    /** Long-presses the stop at the position in the stops list and picks the menu item; returns the screen on top. */
    public static Activity pickStopMenuItem(MainTabActivity main, int stopPosition, int item) {
        return pickRowMenuItem((ListView) main.findViewById(R.id.listDestinations), stopPosition, item);
    }

    /** The row shown at the position of the list, once the list has settled. */
    public static View row(ListView list, int position) {
        AndroidHost.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses the row at the position and picks the item of the menu it opens; returns the screen on top. */
    public static Activity pickRowMenuItem(ListView list, int position, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AndroidHost.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return AndroidHost.follow();
    }

    /** Presses the handle of a row of the list, moves onto the target row and lets go. */
    public static void drag(ListView list, View handle, View target) {
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, handleAt[1] - listAt[1] + handle.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        AndroidHost.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls the list down, as the member's swipe does. */
    public static void pullToRefresh(SwipeRefreshLayout swipeRefreshLayout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
        AndroidHost.settle();
    }

    // ---- the device

    /** The device gets a GPS fix taken at the given time. */
    public static void locate(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        AndroidHost.settle();
    }

    /** The notifications the app shows. */
    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** One tracking period (the sign-in's tracking_ttl, 60 s) passes: its alarm runs the location service. */
    public static void trackingPeriod() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AndroidHost.settle();
    }

    /**
     * Lets the app run until the condition holds (30 s at most), for what it does on threads of
     * its own (loaders, timers, file and socket threads); the clock moves only to what is due.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        AndroidHost.settle();
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in 30 s", System.nanoTime() < end);
            Thread.sleep(10);
            AndroidHost.settle(0);
        }
    }
}
