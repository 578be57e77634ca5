/*
 * Shows a read-only detail screen for one address book contact passed in the launching intent.
 * onCreate sets the layout first, then reads the contact extra, then looks up the TextViews and
 * binds each one to a field of the contact. If no contact arrives, the views are still looked up
 * but keep whatever text the layout gives them.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.utils.Formatters;

public class AddressBookInfoActivity extends BaseActivity {

	/**
	 * Callers must store an AddressBookContact under this key; getExtras casts whatever is stored
	 * here to that type.
	 */
	public static final String EXTRAS_ADDRESS_BOOK_CONTACT = "extras_address_book_contact";

	private TextView txtAlias;
	private TextView txtGroup;
	private TextView txtAddressOne;
	private TextView txtAddressTwo;
	private TextView txtFirstName;
	private TextView txtLastName;
	private TextView txtEmail;
	private TextView txtPhone;
	private TextView txtCity;
	private TextView txtStateId;
	private TextView txtCountryId;
	private TextView txtZip;
	private TextView txtLat;
	private TextView txtLng;
	private TextView txtIncludedInRoutes;
	private TextView txtLastVisitedTime;
	private TextView txtLastRoutedTime;

	/**
	 * Stays null when the intent has no extras or no value under the key, and then initViews skips
	 * all text binding.
	 */
	private AddressBookContact contact;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.address_book_info_activity);
		// getExtras must run before initViews, because initViews reads contact to decide whether
		// to fill the fields.
		getExtras();
		initViews();
		trackScreen();
	}

	private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contact = (AddressBookContact) extras
                    .getSerializable(EXTRAS_ADDRESS_BOOK_CONTACT);
        }
	}

	private void initViews() {
		txtAlias = (TextView) findViewById(R.id.address_book_info_alias);
		txtGroup = (TextView) findViewById(R.id.address_book_info_group);
		txtAddressOne = (TextView) findViewById(R.id.address_book_info_address_1);
		txtAddressTwo = (TextView) findViewById(R.id.address_book_info_address_2);
		txtFirstName = (TextView) findViewById(R.id.address_book_info_first_name);
		txtLastName = (TextView) findViewById(R.id.address_book_info_last_name);
		txtEmail = (TextView) findViewById(R.id.address_book_info_email);
		txtPhone = (TextView) findViewById(R.id.address_book_info_phone_number);
		txtCity = (TextView) findViewById(R.id.address_book_info_city);
		txtStateId = (TextView) findViewById(R.id.address_book_info_state_id);
		txtCountryId = (TextView) findViewById(R.id.address_book_info_country_id);
		txtZip = (TextView) findViewById(R.id.address_book_info_zip);
		txtLat = (TextView) findViewById(R.id.address_book_info_lat);
		txtLng = (TextView) findViewById(R.id.address_book_info_lng);
		txtIncludedInRoutes = (TextView) findViewById(R.id.address_book_info_included_in_routes);
		txtLastVisitedTime = (TextView) findViewById(R.id.address_book_info_last_visited_time);
		txtLastRoutedTime = (TextView) findViewById(R.id.address_book_info_last_route_time);
        if (contact != null) {
			txtAlias.setText(contact.getAlias());
			txtGroup.setText(contact.getGroup());
			txtAddressOne.setText(contact.getAddressFirst());
			txtAddressTwo.setText(contact.getAddressSecond());
			txtFirstName.setText(contact.getFirstName());
			txtLastName.setText(contact.getLastName());
			txtEmail.setText(contact.getEmail());
			txtPhone.setText(contact.getPhoneNumber());
			txtCity.setText(contact.getCity());
			txtStateId.setText(contact.getStateId());
			txtCountryId.setText(contact.getCountryId());
			txtZip.setText(contact.getZip());
			// Latitude and longitude go through String.valueOf so the numbers are shown as text.
			txtLat.setText(String.valueOf(contact.getLat()));
			txtLng.setText(String.valueOf(contact.getLng()));
			txtIncludedInRoutes.setText(contact.getInRouteCount());

			// we need to convert from unix timestamp
            String lastVisitedTimeStampInSeconds = contact
                    .getLastVisitedTimestamp();
            // The timestamp string must parse as a decimal long before formatting; a null or empty
            // string skips the view, so it keeps its layout text.
            if (!TextUtils.isEmpty(lastVisitedTimeStampInSeconds)) {
                txtLastVisitedTime.setText(Formatters
                        .formatInfoDate(Long
                                .valueOf(lastVisitedTimeStampInSeconds)));
            }

			String lastRoutedTimeStampInSeconds = contact
                    .getLastRoutedTimestamp();
            // The last routed timestamp follows the same rule as the last visited one: it is only
            // parsed and shown when the string is non-empty.
            if (!TextUtils.isEmpty(lastRoutedTimeStampInSeconds)) {
                txtLastRoutedTime.setText(Formatters
                        .formatInfoDate(Long
                                .valueOf(lastRoutedTimeStampInSeconds)));
            }
		}
	}

}
