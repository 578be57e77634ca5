package com.velteza.routeoptimizer.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.SenderServices;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.backend.BackendServer;
import standin.backend.Store;

/**
 * Steps of the stops tests: the owner signs in (AppFlow), makes a new route of the given stops
 * current and opens its stops, planned or not; the backend's copy of the route; the device's
 * position.
 */
final class StopsSession {

    /** Seeded places the backend's geocoding knows. */
    static final String MAIN_ST = "100 Main St, Springfield, IL 62701";
    static final String LAKE_RD = "9 Lake Rd, Springfield, IL 62702";
    static final String OAK_AVE = "12 Oak Ave, Springfield, IL 62701";

    final BackendServer backend;
    MainTabActivity main;

    StopsSession() throws Exception {
        forgetProcessState();
        backend = AppFlow.startBackend();
    }

    void stop() throws Exception {
        SenderServices.reset();
        backend.stop();
        forgetProcessState();
    }

    /**
     * The process outlives a test here: the database, the location manager and the current
     * route start afresh, and
     * a draft route made here is not left to the next test.
     */
    private static void forgetProcessState() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DBAdapter.class, VLLocationManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DataProvider.getInstance().setCurrentRoute(new Route());
        MapFragment.isPanNeeded = true;
        MapFragment.setCurrentAdressPosition(-1);
    }

    /**
     * Signs in, stores a new route as the current one, puts the stops on it (as adding stops on
     * a route without an id does) and opens its stops.
     */
    MainTabActivity signInWithLocalRoute(String... stops) throws Exception {
        main = AppFlow.signInOwner();
        SenderServices.run();
        DataProvider.getInstance().setCurrentRoute(new Route());
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(main));
        Route route = DataProvider.getInstance().getCurrentRoute();
        for (String stop : stops) {
            route.addAddressToRoute(address(stop));
        }
        open(2);
        return main;
    }

    /** The same, planned with the Plan button (work 11), and the stops opened again. */
    MainTabActivity signInWithPlannedRoute(String... stops) throws Exception {
        signInWithLocalRoute(stops);
        main.findViewById(R.id.buttonPlanRoute).performClick();
        pump();
        open(2);
        return main;
    }

    void open(int drawerPosition) {
        AppFlow.openDrawerPosition(main, drawerPosition);
        pump();
    }

    @SuppressWarnings("unchecked")
    <T> T screen() {
        return (T) main.getFragment();
    }

    Store.Route serverRoute() {
        return backend.store().routes.get(DataProvider.getInstance().getCurrentRoute().getRouteId());
    }

    /** The device's position, as the location provider reports it. */
    static void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lets the app run until it waits: works, due tasks and the queue senders. */
    static void pump() {
        SenderServices.run();
    }

    /** A seeded place as a stop. */
    Address address(String name) {
        for (Store.Place place : backend.store().places) {
            if (place.name().equals(name)) {
                return new Address(name, place.lat, place.lng);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
