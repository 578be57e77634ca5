package com.velteza.routeoptimizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.fragments.DestinationsFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * Steps of the notes, custom data, address book and feed tests: the seeded driver signs in, makes
 * her route (2001) current from My Routes and opens its stops; a stop's long-press menu; pulling
 * a list down; the network going away and coming back.
 */
public final class StopsFlow {

    /** Items of a stop's long-press menu for a member who may edit (DestinationsFragment). */
    public static final int MENU_ADD_NOTE = 1;
    public static final int MENU_SHOW_NOTES = 2;
    public static final int MENU_EDIT_CUSTOM_DATA = 4;

    private StopsFlow() {
    }

    /**
     * Signs the driver in and opens the stops of her route; the senders' services the main
     * screen starts are running. Robolectric keeps the public Pictures folder outside its external
     * storage; it is put back under it, as on a device, for the camera's FileProvider, which
     * forgets the storage roots of the test before.
     */
    public static MainTabActivity openDriversStops() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainTabActivity main = AppFlow.signIn("driver@example.com", "driver-pass");
        SenderServices.run();
        ListView routes = (ListView) AppFlow.openDrawerPosition(main, 1).getView().findViewById(R.id.listSyncedRoutes);
        routes.performItemClick(null, 0, 0);
        AndroidHost.settle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.follow();
        assertTrue(main.getFragment() instanceof DestinationsFragment);
        return main;
    }

    /** Long-presses the stop at the position in the stops list and picks the menu item; returns the screen on top. */
    public static Activity pickStopMenuItem(MainTabActivity main, int stopPosition, int item) {
        ListView stops = (ListView) main.getFragment().getView().findViewById(R.id.listDestinations);
        stops.getOnItemLongClickListener().onItemLongClick(stops, null, stopPosition, stopPosition);
        AndroidHost.settle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        return AndroidHost.follow();
    }

    /** Pulls the list down, as the member's swipe does. */
    public static void pullToRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AndroidHost.settle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}
