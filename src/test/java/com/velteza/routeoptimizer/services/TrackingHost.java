package com.velteza.routeoptimizer.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.Store;
import standin.host.AndroidHost;
import standin.pusher.PusherServer;

/**
 * Android's part for the tracking tests, beside AndroidHost: the backend and Pusher stand-ins,
 * the connectivity broadcast (sticky, as Android keeps it), alarms that fire as the clock moves,
 * the app's long-running services (one instance per class, started again on each start) and the
 * location fixes the device gets.
 */
public final class TrackingHost {

    /** The driver's route and stops in the backend's seed. */
    public static final String ROUTE = "2001";
    public static final double[] STOP_3001 = {39.8017, -89.6437};

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer backend;
    public final PusherServer pusher;
    public MainTabActivity main;
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private int locationRuns;

    public TrackingHost() throws Exception {
        backend = AppFlow.startBackend();
        pusher = new PusherServer(backend.store()).begin();
        ShadowAlarmManager.setAutoSchedule(true);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() throws Exception {
        GeofenceProcessor.getInstance().pauseAlarmAboutMandatoryNote();
        for (Service service : services.values()) {
            service.onDestroy();
        }
        pusher.stop();
        backend.stop();
    }

    /** Signs the driver in (the main screen starts tracking) and opens the driver's route. */
    public MainTabActivity signInDriverOnRoute() {
        main = AppFlow.signIn("driver@example.com", "driver-pass");
        openRoute(ROUTE);
        return main;
    }

    /** Makes a synced route current from My Routes (drawer 1) and waits for its stops. */
    public void openRoute(final String routeId) {
        AppFlow.openDrawerPosition(main, 1);
        final ListView list = (ListView) main.findViewById(R.id.listSyncedRoutes);
        until(() -> position(list, routeId) >= 0);
        int position = position(list, routeId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AndroidHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> routeId.equals(DataProvider.getInstance().getCurrentRoute().getRouteId())
                && main.getFragment() instanceof DestinationsFragment);
    }

    private static int position(ListView list, String routeId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (routeId.equals(((Route) list.getAdapter().getItem(i)).getRouteId())) {
                return i;
            }
        }
        return -1;
    }

    /** The device gets a GPS fix taken at the given time. */
    public void fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AndroidHost.settle();
    }

    /**
     * One tracking period (the sign-in's tracking_ttl, 60 s) passes: the alarm starts the location
     * service again; returns once the run and the work it handed on are done.
     */
    public void trackingPeriod() {
        final int before = locationRuns;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        until(() -> locationRuns > before);
        AndroidHost.settle();
    }

    /** Runs what the app started, as Android would, until the condition holds (10 s at most). */
    public void until(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            AndroidHost.settle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void runStartedServices() {
        for (Iterator<Intent> it = AndroidHost.otherServices().iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            it.remove();
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            service.onStartCommand(intent, 0, ++startId);
            awaitStartThreads(before);
            if (service instanceof SendCurrentLocationService) {
                locationRuns++;
            }
        }
    }

    /** Waits for the thread AbstractService runs a start on (new since before) to finish. */
    private static void awaitStartThreads(Set<Thread> before) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean startThread = thread.getValue().length == 0;
            for (StackTraceElement frame : thread.getValue()) {
                startThread |= frame.getClassName().startsWith(AbstractService.class.getName() + "$");
            }
            if (startThread && !before.contains(thread.getKey())) {
                try {
                    thread.getKey().join(10_000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The member's positions the backend holds, oldest first. */
    public List<Store.Position> positions(long memberId) {
        List<Store.Position> out = new ArrayList<>();
        synchronized (backend.store()) {
            for (Store.Position p : backend.store().positions) {
                if (p.memberId == memberId) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /**
     * Another member's device sends one request with its own session, e.g. ("PUT",
     * "api/route/address/visited", "route_id=2001&route_destination_id=3002&is_visited=1", null);
     * a JSON body goes as is.
     */
    public String otherSession(String email, String password, String method, String path, String query,
                               String json) throws Exception {
        JsonObject session = JsonParser.parseString(http("POST", "api/session/authenticate",
                "email=" + email + "&password=" + password, null)).getAsJsonObject();
        return http(method, path, query + "&session_guid=" + session.get("session_guid").getAsString()
                + "&member_id=" + session.get("member_id").getAsString(), json);
    }

    private String http(String method, String path, String query, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path + "?" + query).openConnection();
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
}
