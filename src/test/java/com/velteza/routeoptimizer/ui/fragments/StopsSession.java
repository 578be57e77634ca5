package com.velteza.routeoptimizer.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.SplashScreenActivity;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.backend.BackendServer;
import standin.backend.Store;

/**
 * The app from its launcher against the backend stand-in, as the stops tests use it: the started
 * services run, delayed work on the main thread comes due, background tasks run in place.
 */
final class StopsSession {

    final BackendServer backend;
    MainTabActivity main;

    StopsSession() throws Exception {
        // The process outlives a test here: the database and the current route start afresh.
        Field dbInstance = DBAdapter.class.getDeclaredField("instance");
        dbInstance.setAccessible(true);
        dbInstance.set(null, null);
        DataProvider.getInstance().setCurrentRoute(new Route());
        MapFragment.isPanNeeded = true;
        MapFragment.setCurrentAdressPosition(-1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backend = new BackendServer().start();
    }

    void stop() {
        backend.stop();
    }

    /** Launcher → sign-in screen → main screen, as the owner of the seeded team. */
    MainTabActivity signIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        pump();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_email_edit)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_activity_password_edit)).setText("owner-pass");
        login.findViewById(R.id.login_activity_submit).performClick();
        pump();
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        pump();
        return main;
    }

    /** Signs in, puts the stops on the current (local) route and opens the stops screen. */
    MainTabActivity signInWithLocalRoute(Address... stops) throws Exception {
        signIn();
        // A new route is stored as the current one before it gets its stops.
        DataProvider.getInstance().setCurrentRoute(new Route());
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(main));
        Route route = DataProvider.getInstance().getCurrentRoute();
        for (Address stop : stops) {
            route.addAddressToRoute(stop);
        }
        open(2);
        return main;
    }

    /** Signs in, plans the stops (work 11) and opens the stops screen again. */
    MainTabActivity signInWithPlannedRoute(Address... stops) throws Exception {
        signInWithLocalRoute(stops);
        main.findViewById(R.id.buttonPlanRoute).performClick();
        pump();
        open(2);
        return main;
    }

    void open(int drawerPosition) throws Exception {
        main.selectItem(drawerPosition);
        pump();
    }

    <T> T screen() {
        return (T) main.getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
    }

    Store.Route serverRoute() {
        return backend.store().routes.get(DataProvider.getInstance().getCurrentRoute().getRouteId());
    }

    /** The device's position, as the location provider reports it. */
    void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Lets delayed main-thread work come due and runs each service started meanwhile, as Android
     * would, until nothing is left.
     */
    static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                // Done unless main-thread work is due within two seconds (delays such as a
                // search's debounce); periodic refreshes further off are left alone.
                Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() - SystemClock.uptimeMillis() > 2000) {
                    return;
                }
                continue;
            }
            Class<? extends Service> serviceClass = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(serviceClass, started).create().get();
            Method onHandleIntent = null;
            for (Class<?> c = serviceClass; onHandleIntent == null && c != null; c = c.getSuperclass()) {
                try {
                    onHandleIntent = c.getDeclaredMethod("onHandleIntent", Intent.class);
                } catch (NoSuchMethodException e) {
                    // declared further up
                }
            }
            if (onHandleIntent != null) {
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, started);
            }
        }
    }

    static Address stop(String name, double lat, double lng) {
        return new Address(name, lat, lng);
    }
}
