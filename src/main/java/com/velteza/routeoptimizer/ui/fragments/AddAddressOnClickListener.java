/*
 * Handles the confirm button of the dialog that offers to add the address found by the map
 * fragment's lookup task to the current route. If the current route has a route id, the address is
 * sent as a one-item add-address work request, with the map fragment registered as an observer on
 * the parent activity. Otherwise the address is appended to the route locally with the next
 * sequence number and added to recents. Tablets then broadcast a reload and phones save the route.
 * The activity UI is refreshed and the map is cleared and rebuilt. Both branches record the same
 * usage event.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;

import java.util.ArrayList;

class AddAddressOnClickListener implements OnClickListener {

	final MapFragment.GetAdressTask task;

	AddAddressOnClickListener(MapFragment.GetAdressTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A non-null route id sends the address through the activity's work mechanism instead of
		// editing the in-memory route.
		if (DataProvider.getInstance().getCurrentRoute().getRouteId() != null) {
			OptimizeAddressRequestData data = new OptimizeAddressRequestData();
			ArrayList<Address> addresses = new ArrayList<>();
			addresses.add(task.fragment.foundAdress);
			data.setAddresses(addresses);
			task.fragment.parentActivity.registerFragmentObserver(task.fragment);
			task.fragment.parentActivity.doWork(Work.WORK_ADD_ADDRESS, data, true);

		} else {
			if (DataProvider.getInstance().getCurrentRoute().getAddresses() != null) {
				// Sequences are 1-based and stored as text. With 3 addresses already on the route,
				// the new one gets "4".
				task.fragment.foundAdress.setSequence(String.valueOf(DataProvider.getInstance().getCurrentRoute().getAddresses().size() + 1));
			} else {
				// A null address list is treated as an empty route, so the first address gets "1".
				task.fragment.foundAdress.setSequence(String.valueOf(1));
			}
			DataProvider.getInstance().getCurrentRoute().addAddressToRoute(task.fragment.foundAdress);
			// add new address to recent destinations
			DataProvider.getInstance().addAddressToRecents(task.fragment.foundAdress, task.fragment.getContext());
			// tablets reload the destinations screen, phones save the current route
			if (AppUtils.isTablet(task.fragment.getActivity())) {
				task.fragment.getActivity().sendBroadcast(new Intent("com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
			} else {
				DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(task.fragment.getActivity()));
			}
			((UpdateUIListener) task.fragment.getActivity()).updateUI();
			// The camera position is stored on the fragment before googleMap.clear() and initMap()
			// rebuild the map.
			task.fragment.savedCameraPosition = task.fragment.googleMap.getCameraPosition();
			task.fragment.googleMap.clear();
			task.fragment.initMap();
		}
		// Reached from both branches, so each confirmed add records one event.
		AppUsageStatisticsUtils.recordEvent("Add Destination by Map Touch");
	}
}
