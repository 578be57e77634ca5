/*
 * Screen that shows the device ID stored in the user account settings. onCreateView inflates the
 * about layout, fills it through initViews and records the screen view. Server responses do not
 * change it.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.utils.Settings;

public class AboutFragment extends MainFragment {

	/**
	 * This method is run once the fragment is created. Return the inflated
	 * layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		View view = getLayoutInflater(new Bundle()).inflate(
				R.layout.fragment_about, null);
		initViews(view);
		trackScreen();

		return view;
	}

	@Override
	public void onOkResponseResult(ServerResponse response) {
	}

	@Override
	public void initViews(View v) {
		// Reads the settingsUserAccount store; if device_id is absent the text view is left empty.
		Settings settings = new Settings(getActivity(),
				"settingsUserAccount");

		TextView deviceIdTextView = (TextView) v
				.findViewById(R.id.deviceID_TextView);
		deviceIdTextView.setText(settings.getString("device_id", ""));
	}

}
