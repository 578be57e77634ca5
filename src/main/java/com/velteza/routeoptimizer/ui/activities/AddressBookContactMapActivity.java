/*
 * Shows the address-book map screen. onCreate sets the layout, places a new AddressBookMapFragment
 * into the map container and records a screen view; the three init hooks are left empty.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.fragments.AddressBookMapFragment;

public class AddressBookContactMapActivity extends BaseActivity {

	@Override
	protected void initGui() {}

	@Override
	protected void initValues() {}

	@Override
	protected void initListeners() {}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.address_book_map);
		initFragments();

		trackScreen();
	}

	/**
	 * Init map fragment
	 */
	private void initFragments() {
		final AddressBookMapFragment mapFragment = new AddressBookMapFragment();
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever the container holds, so after recreation the restored
		// fragment gives way to the new one instead of stacking with it.
		transaction.replace(R.id.map_container, mapFragment);
		transaction.commit();
	}

}
