package com.velteza.routeoptimizer.application;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.billing.RMCreditsPlanManager;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.LRUHashMap;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.DataGate;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;
import com.velteza.routeoptimizer.services.markaddress.MarkAddressAsVisitedDepartedService;
import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.ui.activities.AbstractValidationActivity;
import com.velteza.routeoptimizer.ui.activities.AddDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.NoteAddActivity;
import com.velteza.routeoptimizer.ui.activities.PendingDataActivity;
import com.velteza.routeoptimizer.ui.fragments.ActivityStreamFragment;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;
import com.velteza.routeoptimizer.ui.fragments.MapFragment;
import com.velteza.routeoptimizer.ui.fragments.MyRoutesFragment;
import com.velteza.routeoptimizer.ui.fragments.SettingsFragment;
import com.velteza.routeoptimizer.ui.fragments.UsersFragment;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;
import com.velteza.routeoptimizer.utils.AppUIConfigurator;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.LocationTrackingUtils;
import com.velteza.routeoptimizer.utils.MapUtils;
import com.velteza.routeoptimizer.utils.ReverseGeocoder;
import com.velteza.routeoptimizer.utils.ScheduleManager;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.utils.WebSocketUtils;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import standin.host.AndroidHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app under Robolectric. Robolectric keeps one class loader for all tests, so the app's static
 * state would outlive a test, unlike on a device where each start is a new process. Before each
 * test this puts that state back to how a new process has it, on a device whose public folders lie
 * on its external storage (the camera's files are shared from there). After it, the test's screens
 * and services close, the geofence alarm's timer stops and the stand-in servers the test started
 * stop, so that nothing of one test runs on into the next.
 */
public class TestRouteForMeApplication extends RouteForMeApplication implements TestLifecycleApplication {

    /**
     * Nulling a singleton's field means no instance from an earlier test is reused.
     */
    @Override
    public void beforeTest(Method method) {
        set(DBAdapter.class, "instance", null);
        // DataProvider keeps its instance, but its route and address state is emptied instead.
        DataProvider.getInstance().setCurrentRoute(new Route());
        DataProvider.getInstance().setCurrentAddress(null);
        DataProvider.currentDestination = null;
        set(DataGate.class, "instance", null);
        set(GeofenceProcessor.class, "instance", null);
        // These thresholds are mutable statics, so a test that changes them would leak into the
        // next. Both are reset together: 3 mph and 3 × 1.60934 = 4.82802 km/h.
        GeofenceProcessor.DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_MPH = 3;
        GeofenceProcessor.DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_KMPH = 3 * 1.60934;
        set(VLLocationManager.class, "instance", null);
        set(RMCreditsPlanManager.class, "_instance", null);
        // Clears the tracking parameters that a sign-in sets.
        LocationTrackingUtils.setLocationTrackingParameters(null);
        set(ScheduleManager.class, "alarmManager", null);
        set(ScheduleManager.class, "logoutIntent", null);
        set(ScheduleManager.class, "scheduledTimeAfterMidnightInSeconds", -1);
        set(SendCurrentLocationService.class, "instance", null);
        set(SendCurrentLocationService.class, "isStaying", false);
        set(SendCurrentLocationService.class, "numberOfLocationsReceivedInTheSamePlace", 0L);
        set(SendCurrentLocationService.class, "locationTrackingPeriodInMs", -1);
        set(MarkAddressAsVisitedDepartedService.class, "counter", 0);
        set(MarkAddressAsVisitedDepartedService.class, "encodedRequestDataInProgress", new ArrayList<String>());
        set(PusherNotificationService.class, "publicChannelName", null);
        set(MapUtils.class, "lastCountryCheckTime", 0L);
        set(MapUtils.class, "isUserInUSA", false);
        set(ReverseGeocoder.class, "sLocationChache",
                new LRUHashMap<String, String>((Integer) get(ReverseGeocoder.class, "LOCATION_CACHE_CAPACITY")));
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        // The external storage root becomes the public directory's path, so a file in a public
        // folder also lies under external storage. FileProvider's cache was cleared just above, so
        // its path roots are rebuilt against this root on next use.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The camera's last photo and the geocoding URL are forgotten, so nothing points at a
        // previous test's files or server.
        BitmapUtils.lastPhotoPath = "";
        BitmapUtils.lastPhotoName = "";
        WebSocketUtils.geocodingServiceUrl = null;
        // Long press and visited/departed are both on at the start of each test; a test that needs
        // them off turns them off itself.
        AppUIConfigurator.isLongPressEnabled = true;
        AppUIConfigurator.isVisitedDepartedEnabled = true;

        // A sync-all flag left true by an earlier test would block syncing here, so it is cleared.
        PendingDataActivity.isAllPendingDataSynchronizing = false;
        set(NoteAddActivity.class, "lastOpenedAddressIdDueToGeofence", 0L);
        set(AddDestinationActivity.class, "currentTabId", 0);
        set(AbstractValidationActivity.class, "isPurchaseStatusWasChecked", false);
        set(DestinationsFragment.class, "wasOptimizationFinished", false);
        set(DestinationsFragment.class, "firstVisibleListItemPosition", 0);
        set(DestinationsFragment.class, "distanceFromTopEdgeOfFirstVisibleItem", 0);
        set(ActivityStreamFragment.class, "activityStreamList", new ArrayList<>());
        // Position -1 is written through the fragment's own setter.
        MapFragment.isPanNeeded = true;
        MapFragment.setCurrentAdressPosition(-1);
        set(MapFragment.class, "currentAdress", null);
        // Tabs go back to the first ones each screen opens on.
        SettingsFragment.setSettingsTabId(SettingsFragment.TAB_GENERAL_SETTINGS);
        PurchaseFragmentBase.currentTabId = PurchaseFragmentBase.TAB_MOBILE;
        set(MyRoutesFragment.class, "currentTabId", 1);
        set(MyRoutesFragment.class, "lastSearchKey", null);
        set(MyRoutesFragment.class, "localRouteList", new ArrayList<Route>());
        set(MyRoutesFragment.class, "syncedRouteList", new ArrayList<Route>());
        set(MyRoutesFragment.class, "searchRouteList", new ArrayList<Route>());
        set(MyRoutesFragment.class, "forceRefreshSyncedRoutes", false);
        set(MyRoutesFragment.class, "forceRefreshSearchRoutes", false);
        set(MyRoutesFragment.class, "selectedRoute", null);
        set(MyRoutesFragment.class, "selectedRouteToDelete", null);
        set(MyRoutesFragment.class, "selectedRouteToDuplicate", null);
        set(MyRoutesFragment.class, "selectedRouteToAssignUser", null);
        set(MyRoutesFragment.class, "lastSelectedUser", null);
        set(UsersFragment.class, "userList", new ArrayList<>());
    }

    /**
     * Nothing is needed per test instance, but TestLifecycleApplication requires the method.
     */
    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Screens and services close before the servers stop.
        AndroidHost.closeAll();
        // Reads the static field directly, so a test that never used the processor leaves null
        // here and nothing is paused.
        GeofenceProcessor geofenceProcessor = (GeofenceProcessor) get(GeofenceProcessor.class, "instance");
        if (geofenceProcessor != null) {
            geofenceProcessor.pauseAlarmAboutMandatoryNote();
        }
        // afterTest cannot throw checked exceptions, so an interrupt while stopping the servers is
        // rethrown unchecked.
        try {
            AppFlow.stopServers();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Works only on static fields, since it passes null as the receiver. setAccessible opens
     * private fields.
     */
    private static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // The message names the field, e.g. "ScheduleManager.alarmManager".
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }

    /**
     * Boxed values are unwrapped into primitive fields and may widen but not narrow. An Integer
     * fits a long field; a Long into an int field throws IllegalArgumentException, which is not
     * caught here.
     */
    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A static final field is refused even after setAccessible, and its
            // IllegalAccessException ends as the IllegalStateException below.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }
}
