/*
 * Hosts the details screen for one address-book contact, switching between an info fragment and a
 * map fragment inside one container. onCreate reads the contact's table id and edit flag from the
 * intent and loads the contact and its address from the local database. It then adds or reuses
 * both fragments and shows the map for a new or edited contact, the info fragment otherwise.
 * Public getters, setters and work methods expose the contact, address and edit mode. onOkHandler
 * saves the server result locally, shows a toast and finishes with RESULT_OK.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.fragments.AddressBookDetailsInfoFragment;
import com.velteza.routeoptimizer.ui.fragments.AddressBookDetailsMapFragment;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;

/**
 * Address book details main activity.
 */
public class AddressBookDetailsActivity extends BaseActivity {

	// TRACE
	public static final String TAG = AddressBookDetailsActivity.class.getSimpleName();

	//fragments
	private Fragment currentFragment;
	private AddressBookDetailsInfoFragment infoFragment;
	private AddressBookDetailsMapFragment mapFragment;

	//Common

	private long addressTableId = -1;
	private Address currentAddress;
	private AddressBookContact contact;
	private boolean isEditing;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.address_book_details_activity);
		// Extras must be read first, because initUi needs the table id and initFragments needs the
		// edit flag.
		getExtras();
		initUi();
		// Init and start fragment
		initFragments();

		trackScreen();
	}

	private void getExtras() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			addressTableId = extras.getLong("extrasAddressTableId", -1);
			isEditing = extras.getBoolean("extrasAddressEdit", false);
		}
	}

	@Override
	protected void initGui() {
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initListeners() {
	}

	private void initUi() {
		if (addressTableId > -1) {
			// The stored coordinates are strings parsed with Double.valueOf, for example "52.5"
			// becomes 52.5; a non-numeric value throws NumberFormatException.
			contact = DBAdapter.getInstance(this).getAddressBookContact(addressTableId);
			currentAddress = new Address(contact.getAddressFirst(), Double.valueOf(contact.getLat()),
					Double.valueOf(contact.getLng()));
		}

		// A contact with no stored row starts out empty, giving the add flow an object to fill and
		// send.
		if (isContactNew()) {
			contact = new AddressBookContact();
		}

	}


	private void initFragments() {
		FragmentManager mgr = getSupportFragmentManager();
		// Init and start fragment
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Fragments are looked up by tag first, so after recreation the restored instances are
		// reused instead of adding duplicates to the container.
		infoFragment = (AddressBookDetailsInfoFragment) mgr.findFragmentByTag(AddressBookDetailsInfoFragment.TAG);
		if (infoFragment == null) {
			infoFragment = new AddressBookDetailsInfoFragment();
			transaction.add(R.id.address_book_fragment_container, infoFragment, AddressBookDetailsInfoFragment.TAG);
		}

		mapFragment = (AddressBookDetailsMapFragment) mgr.findFragmentByTag(AddressBookDetailsMapFragment.TAG);
		if (mapFragment == null) {
			mapFragment = new AddressBookDetailsMapFragment();
			transaction.add(R.id.address_book_fragment_container, mapFragment, AddressBookDetailsMapFragment.TAG);
		}

		// Both fragments start hidden in the same transaction; showFragment then reveals exactly
		// one of them.
		transaction.hide(infoFragment);
		transaction.hide(mapFragment);


		transaction.commit();

		//Launch the fragment according to the use case
		if (isContactNew()) {//New address
			showFragment(mapFragment);
		} else if (isEditing) {//Edit address
			showFragment(mapFragment);
		} else {
			showFragment(infoFragment);
		}
	}

	public void showMapFrgment() {
		showFragment(mapFragment);
		mapFragment.refreshTopBar();
	}

	public void showInfoFragment() {
		showFragment(infoFragment);
		infoFragment.refreshTopBar();
		infoFragment.fillViewWithData();
	}

	public void showFragment(Fragment fragment) {
		if (fragment != null) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Only the tracked fragment is hidden. currentFragment starts as null, so the first
			// call hides nothing, which is why both fragments were hidden when they were created.
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			currentFragment = fragment;
			transaction.show(currentFragment).commit();
		}
	}


	public AddressBookContact getCurrentContact() {
		return this.contact;
	}

	public void setCurrentAddress(Address currentAddress) {
		this.currentAddress = currentAddress;
	}

	public Address getCurrentAddress() {
		return currentAddress;
	}

	public boolean isContactNew() {
		return contact == null || addressTableId <= -1;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

    public void doWorkEditAddress() {
        doWork(Work.WORK_EDIT_ADDRESS_BOOK_CONTACT, contact, true);
    }

    public void doWorkAddAddress() {
        doWork(Work.WORK_ADD_ADDRESS_BOOK_CONTACT, contact, true);
    }

	@Override
	public void onOkHandler(ServerResponse response) {
		// The add case replaces the local contact with the server's returned copy before storing
		// it. The edit case stores the already-changed local contact. Each ends the activity with
		// RESULT_OK.
		if (response.getWorkID() == Work.WORK_ADD_ADDRESS_BOOK_CONTACT && response != null) {
            AppUsageStatisticsUtils.recordEvent("Add Address Book Contact");
			contact = (AddressBookContact) response.getData();
			DBAdapter.getInstance(this).addAddressBookContact(contact);
			Toast.makeText(this, R.string.ksMsgSuccessfullyAdded, Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
            finish();
		}

		if (response.getWorkID() == Work.WORK_EDIT_ADDRESS_BOOK_CONTACT) {
            AppUsageStatisticsUtils.recordEvent("Edit Address Book Contact");
			Toast.makeText(this, R.string.address_book_message_successfully_edited, Toast.LENGTH_LONG).show();
			DBAdapter.getInstance(this).updateAddressBookContact(contact);
			setEditing(false);
			setResult(RESULT_OK);
            finish();
		}
	}
}
