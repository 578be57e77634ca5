/*
 * Marks an address as departed on the current route. mark checks its preconditions, queues the
 * address in a temp table through DBAdapter, toggles the departed flag through success and then
 * starts MarkAddressAsVisitedDepartedService. success works on the address stored by mark, so mark
 * has to have run first.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.services.markaddress.MarkAddressAsVisitedDepartedService;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

public class MarkAddressAsDepartedHandler {
    private static final String TAG = MarkAddressAsDepartedHandler.class.getSimpleName();

    /**
     * Set by mark and read by success; it holds the last address passed to mark.
     */
    private Address address;

    /**
     * Uses activity when given, else the fragment's activity, so at least one of them must be
     * non-null. Nothing is changed and false is returned unless the current route has an id, the
     * address ID is positive and a last location exists; the location is only checked for null.
     * This handler passes 1 to addAddressToTemp, while the visited handler passes 0.
     */
    public boolean mark(Address address, BaseActivity activity, MainFragment fragment, Location lastLocation) {
        boolean status = false;
        BaseActivity baseActivity = null;
        if (activity != null) {
            baseActivity = activity;
        } else {
            baseActivity = (BaseActivity) fragment.getActivity();
        }

        // mark as departed
        this.address = address;
        if (DataProvider.getInstance().getCurrentRoute().getRouteId() != null) {
            if (address.getAddressID() > 0 && lastLocation != null) {
                DBAdapter.getInstance(RouteForMeApplication.getInstance()).addAddressToTemp(this.address, 1);
                success();
                startMarkAsVisitedDepartedService(baseActivity);
                status = true;
            }
        }

        return status;
    }

    /**
     * Toggles the flag rather than setting it, so a second call undoes the first. The change is
     * stored under the address's getId value. Tablets then get the destinations-adapter update
     * broadcast, and phones get the map update broadcast.
     */
    public void success() {
        Log.d(TAG, "Mark as departed success started");
        boolean isDeparted = false;
        isDeparted = !address.isDeparted();
        address.setDeparted(isDeparted);
        DBAdapter.getInstance(RouteForMeApplication.getInstance()).setAddressDeparted(address.getId(), isDeparted);


        if (AppUtils.isTablet(RouteForMeApplication.getInstance())) {
            RouteForMeApplication.getInstance().sendBroadcast(new Intent(
                    "com.velteza.routeoptimizer.DestinationsActivity.ACTION_UPDATE_ADAPTER"));
        } else {
            RouteForMeApplication.getInstance().sendBroadcast(
                    new Intent("com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST"));
        }
        Log.d(TAG, "Mark as departed success finished");
    }

    private void startMarkAsVisitedDepartedService(BaseActivity baseActivity) {
        Intent intentOnAlarm = new Intent(baseActivity, MarkAddressAsVisitedDepartedService.class);
        baseActivity.startService(intentOnAlarm);
    }
}
