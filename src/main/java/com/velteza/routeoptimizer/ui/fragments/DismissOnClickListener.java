/*
 * Dialog button listener that only closes its dialog, keeping the map fragment's GetAdressTask
 * passed in at construction.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DismissOnClickListener implements OnClickListener {

	final MapFragment.GetAdressTask task;

	DismissOnClickListener(MapFragment.GetAdressTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
