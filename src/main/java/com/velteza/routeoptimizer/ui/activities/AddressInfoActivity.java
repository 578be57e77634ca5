/*
 * Shows every detail of one route stop, grouped into titled tables that are built at runtime. The
 * stop arrives as an intent extra along with its index in the current route. fillInfo turns the
 * stop into seven ordered key/value maps, createTableGroup turns each map into a TableLayout, and
 * createTableRow adds links to the values. A broadcast receiver is registered in onCreate and
 * removed in onDestroy. On each reload broadcast it re-reads the stop at the same index from
 * DataProvider's current route, then either refills the tables or closes the screen.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Formatters;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressInfoActivity extends BaseActivity {

	private static final String TAG = AddressInfoActivity.class.getSimpleName();

	/**
	 * Key for the stop extra; getExtras reads it with a plain get and casts the result to Address.
	 */
	public static final String EXTRAS_ADDRESS = "extras_address";

    /**
     * Replaced by the receiver on each reload, so every compose method reads whichever stop was
     * loaded last.
     */
    private Address address;

	/**
	 * Cleared at the start of fillInfo, so filling again replaces the tables instead of appending
	 * duplicates.
	 */
	private LinearLayout stopInfoContainer;
	/**
	 * Index of the stop in the current route's address list, taken from the stop_number extra and
	 * defaulting to 0; the receiver skips reloading when it is -1.
	 */
	private int position = 0;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.address_info_activity);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity and both calls must stay paired.
        registerReceiver(reloader, new IntentFilter(
                "com.velteza.routeoptimizer.DestinationsActivity.RELOAD"));
        getExtras();
		initViews();
		fillInfo();
		trackScreen();
	}

    /**
     * Re-fetches the stop by position on each reload broadcast and refills the tables. If the list
     * no longer has that index, for example position 3 in a list of 3 stops, the screen closes.
     * With no current route nothing happens and the old data stays shown.
     */
    private BroadcastReceiver reloader = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "RELOAD action received");
            Route currentRoute = DataProvider.getInstance()
                    .getCurrentRoute();
            if (position != -1 && currentRoute != null) {
                List<Address> addressList = currentRoute.getAddresses();
                if (addressList != null && addressList.size() > position) {
                    address = addressList.get(position);
                    fillInfo();
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reloader);
    }

	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            address = (Address) extras.get(EXTRAS_ADDRESS);
			// A missing stop_number gives 0, so a later reload fetches the first stop of the
			// route.
			position = extras.getInt("stop_number", 0);
		}
	}

	private void initViews() {
		stopInfoContainer = (LinearLayout) findViewById(R.id.address_info_container_linear_layout);

		Button backButton = (Button) findViewById(R.id.address_info_back_button);
		backButton.setOnTouchListener(new AlphaTouchListener());
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Does nothing while address is null, which leaves the container empty.
	 */
	private void fillInfo() {
        if (address != null) {
			stopInfoContainer.removeAllViews();

            //Create a table for each contents subgroup
            String addressTitle = getString(R.string.destination_details);
            Map<String, String> addressDataMap = composeAddressDataMap();

            String addressVisitDetailsTitle = getString(R.string.address_visit_details);
            Map<String, String> addressVisitDetailsMap = composeAddressVisitDetailsMap();

            String orderTitle = getString(R.string.order);
            Map<String, String> orderMap = composeOrderMap();

            String customerTitle = getString(R.string.customer);
            Map<String, String> customerMap = composeCustomerMap();

            String timeTitle = getString(R.string.ksSettItemTime);
            Map<String, String> timeMap = composeTimeMap();

            String geofenceDetailsTitle = getString(R.string.geofence_details);
            Map<String, String> geofenceMap = composeGeofenceMap();

            String customDataTitle = getString(R.string.custom_data);
            Map<String, String> customDataMap = composeCustomDataMap();

            // Tables are added in the order built here. A group whose map is empty still adds an
            // empty TableLayout, which shows nothing.
            TableLayout addressTableLayout = createTableGroup(addressTitle, addressDataMap);
            TableLayout addressVisitDetailsTableLayout = createTableGroup(addressVisitDetailsTitle, addressVisitDetailsMap);
            TableLayout orderTableLayout = createTableGroup(orderTitle, orderMap);
            TableLayout customerTableLayout = createTableGroup(customerTitle, customerMap);
            TableLayout timeTableLayout = createTableGroup(timeTitle, timeMap);
            TableLayout geofenceTableLayout = createTableGroup(geofenceDetailsTitle, geofenceMap);
            TableLayout customDataTableLayout = createTableGroup(customDataTitle, customDataMap);

            stopInfoContainer.addView(addressTableLayout);
            stopInfoContainer.addView(addressVisitDetailsTableLayout);
            stopInfoContainer.addView(orderTableLayout);
            stopInfoContainer.addView(customerTableLayout);
            stopInfoContainer.addView(timeTableLayout);
            stopInfoContainer.addView(geofenceTableLayout);
            stopInfoContainer.addView(customDataTableLayout);
			}
		}

    /**
     * LinkedHashMap keeps insertion order, and that order becomes the row order in the table.
     * Values may be null or empty; createTableGroup drops those rows.
     */
    private Map<String, String> composeAddressDataMap() {
        Map<String, String> addressDataMap = new LinkedHashMap<String, String>();
        addressDataMap.put(getString(R.string.address_book_address),
                address.getName());
        addressDataMap.put(getString(R.string.ksLblTextAlias),
                address.getAlias());
        addressDataMap.put(getString(R.string.latitude),
                String.valueOf(address.getLatitude()));
        addressDataMap.put(getString(R.string.longitude),
                String.valueOf(address.getLongtitude()));
        // The departure stop, with sequence "0", gets no stop type row.
        if (!isDepartureAddressOpened()) {
            addressDataMap.put(getString(R.string.stop_type),
                    address.getStopType());
        }
        return addressDataMap;
    }

    private Map<String, String> composeAddressVisitDetailsMap() {
        Map<String, String> addressVisitDetailsMap = new LinkedHashMap<String, String>();
        // For the departure stop this map stays empty, so the visit details table shows neither
        // header nor rows.
        if (!isDepartureAddressOpened()) {
            addressVisitDetailsMap.put(
                    getString(R.string.ksLabelVisited),
                    getString(address.isVisited() ? R.string.ksBtnYes
                            : R.string.ksBtnNo)
            );
            addressVisitDetailsMap.put(
                    getString(R.string.ksLabelDeparted),
                    getString(address.isDeparted() ? R.string.ksBtnYes
                            : R.string.ksBtnNo)
            );
        }
        return addressVisitDetailsMap;
    }

    private Map<String, String> composeOrderMap() {
        Map<String, String> orderMap = new LinkedHashMap<String, String>();
        orderMap.put(getString(R.string.order_number),
                address.getOrderNumber());
        // Numeric order fields pass through Formatters.convertZeroValueToEmptyString before
        // display, and createTableGroup drops any empty string that comes back as a row.
        orderMap.put(getString(R.string.order_cost),
                Formatters.convertZeroValueToEmptyString(address.getCost()));
        orderMap.put(getString(R.string.cube),
                Formatters.convertZeroValueToEmptyString(address.getCube()));
        orderMap.put(getString(R.string.invoice_number),
                address.getInvoiceNumber());
        orderMap.put(getString(R.string.pieces),
                Formatters.convertZeroValueToEmptyString(address.getPieces()));
        orderMap.put(getString(R.string.reference_no),
                address.getReferenceNumber());
        orderMap.put(
                getString(R.string.revenue),
                Formatters.convertZeroValueToEmptyString(address.getRevenue()));
        orderMap.put(getString(R.string.weight),
                Formatters.convertZeroValueToEmptyString(address.getWeight()));
        orderMap.put(getString(R.string.priority), address.getPriority());
        return orderMap;
    }

    private Map<String, String> composeCustomerMap() {
        Map<String, String> customerMap = new LinkedHashMap<String, String>();
        customerMap.put(getString(R.string.address_book_first_name),
                address.getFirstName());
        customerMap.put(getString(R.string.address_book_last_name),
                address.getLastName());
        customerMap.put(getString(R.string.address_book_email),
                address.getEmail());
        customerMap.put(getString(R.string.address_book_phone),
                address.getPhone());
        customerMap.put(getString(R.string.customer_po),
                address.getCustomerPo());
        customerMap.put(getString(R.string.address_book_group),
                address.getGroup());
        return customerMap;
    }

    private Map<String, String> composeTimeMap() {
        Map<String, String> timeMap = new LinkedHashMap<String, String>();
        // One try block covers every entry, so an exception stops filling at that point and the
        // rows already added are kept. For example, a failure on the service time entry still
        // leaves both estimated times and all four time window rows.
        try {
            timeMap.put(
                    getString(R.string.estimated_arrival_time),
                    Formatters.formatInfoDate(address
                            .getProjectedArrivalTime())
            );
            timeMap.put(
                    getString(R.string.estimated_departure_time),
                    Formatters.formatInfoDate(address
                            .getProjectedDepartureTime())
            );
            // Both windows share the same labels, so the " 1" and " 2" suffixes keep the four keys
            // distinct in the map.
            timeMap.put(
                    getString(R.string.time_window_start) + " 1",
                    Formatters.timeWindowFormatFromSeconds(this,
                            address.getTimeWindowStart1())
            );
            timeMap.put(
                    getString(R.string.time_window_end) + " 1",
                    Formatters.timeWindowFormatFromSeconds(this,
                            address.getTimeWindowEnd1())
            );
            timeMap.put(
                    getString(R.string.time_window_start) + " 2",
                    Formatters.timeWindowFormatFromSeconds(this,
                            address.getTimeWindowStart2())
            );
            timeMap.put(
                    getString(R.string.time_window_end) + " 2",
                    Formatters.timeWindowFormatFromSeconds(this,
                            address.getTimeWindowEnd2())
            );
            timeMap.put(
                    getString(R.string.service_time),
                    Formatters.hourFormatFromSeconds(
                            Long.valueOf(address.getTime())
                    )
            );
        } catch (Exception e) {
            if (e != null) {
                Log.w(TAG, "Addressinfo time map exception", e);
            }
        }
        return timeMap;
    }

    private Map<String, String> composeGeofenceMap() {
        Map<String, String> geofenceMap = new LinkedHashMap<String, String>();
        // The geofence row is built only for sub-user driver accounts; for every other account the
        // map stays empty and no table shows.
        if (AccountUtils.isAccountSubUserDriver()) {
            // The geofence lookup is keyed by the address ID in string form.
            String addressID = String.valueOf(address.getAddressID());
            geofenceMap.put(getString(R.string.currently_in_geofence),
                    getString(GeofenceProcessor.getInstance()
                            .wasGeofenceEnteredButNotExitedYet(addressID) ?
                            R.string.ksBtnYes : R.string.ksBtnNo));
        }
        return geofenceMap;
    }

    /**
     * Parses the custom fields as a JSON object and adds one row per key, with the JSON key itself
     * shown as the label.
     */
    private Map<String, String> composeCustomDataMap() {
        Map<String, String> customFieldsMap = new LinkedHashMap<String, String>();
        String customFieldsString = address.getCustomFields();
        if (customFieldsString != null) {
            try {

                JSONObject customFieldsJSONObject = JSONObjectInstrumentation.init(customFieldsString);
                Iterator<String> keyIterator = customFieldsJSONObject.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // org.json getString turns non-string values into their text form. A parse or
                    // read failure ends the loop but keeps the entries added before it.
                    String value = customFieldsJSONObject.getString(key);
                    if (value != null) {
                        customFieldsMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.w(TAG, "Custom fields parsing exception", e);
                }
            }
        }
        return customFieldsMap;
    }

    /**
     * Builds a table with a header and one row per non-empty value. An empty map yields an empty
     * table. A map whose values are all null or empty has its header removed again, so a customer
     * map of six empty strings adds nothing visible.
     */
    private TableLayout createTableGroup(String title, Map<String, String> addressDataMap) {
        TableLayout tableLayout = new TableLayout(this);
        if (!addressDataMap.isEmpty()) {
            boolean isThereAnyNonEmptyField = false;
            View headerView = createTableHeaderLayout(title);
            tableLayout.addView(headerView);

            for (String addressDataKey : addressDataMap.keySet()) {
                String addressDataValue = addressDataMap.get(addressDataKey);
                //Only entries with nonempty values are added to the table
                if (!TextUtils.isEmpty(addressDataValue)) {
                    isThereAnyNonEmptyField = true;
                    TableRow tableRow = createTableRow(addressDataKey, addressDataValue);
                    tableLayout.addView(tableRow);
                }
            }
            //If no entry has a value, the table will not be visible at all
            if (!isThereAnyNonEmptyField) {
                tableLayout.removeAllViews();
            }
        }
        return tableLayout;
    }

    private View createTableHeaderLayout(String title) {
        //Inflate a header for each table group
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the header's root layout_ attributes from XML are not
        // applied.
        View view = inflater.inflate(R.layout.inflater_address_info_header, null, false);
        TextView titleTextview = (TextView) view.findViewById(R.id.address_info_header_text_view);
        titleTextview.setText(title);
        return view;
    }

    private TableRow createTableRow(String key, String value) {
        TableRow tableRow = new TableRow(this);
        // weightSum 2, with each column given width 0 and weight 1, splits the row into two equal
        // halves.
        tableRow.setWeightSum(2);
        tableRow.setShowDividers(android.widget.LinearLayout.SHOW_DIVIDER_BEGINNING);
        tableRow.setDividerDrawable(getResources().getDrawable(R.drawable.table_border));
        //Items of both columns are wrapped in text views inflated from the column layouts
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent drops the layouts' own width and weight settings, which is
        // why both views receive the params set below.
        TextView keyTextView = (TextView) inflater
                .inflate(R.layout.inflater_address_info_first_column_text_view, null, false);
        TextView valueTextView = (TextView) inflater
                .inflate(R.layout.inflater_address_info_second_column_text_view, null, false);
        //Each column takes half of the table width
        TableRow.LayoutParams layoutParamsTextView = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 1f);
        // Both TextViews share one LayoutParams object, so changing it afterwards would affect
        // both columns.
        keyTextView.setLayoutParams(layoutParamsTextView);
        valueTextView.setLayoutParams(layoutParamsTextView);
        keyTextView.setText(key);
        valueTextView.setText(value);
        tableRow.addView(keyTextView);
        tableRow.addView(valueTextView);
        // Linking runs after setText because Linkify scans the text already in the view.
        handleSpecialValueTextView(key, valueTextView);
        return tableRow;
    }

    /**
     * Picks the link type by comparing the row label with the localized email and phone labels, so
     * any row with one of those keys, including a custom field key, gets that link type. Email and
     * phone values clear the auto-link mask and link only their own kind; every other value gets
     * all kinds Linkify supports.
     */
    private void handleSpecialValueTextView(String key, TextView valueTextView) {
        if (getString(R.string.address_book_email).equals(key)) {
            valueTextView.setAutoLinkMask(0);
            Linkify.addLinks(valueTextView, Linkify.EMAIL_ADDRESSES);
        } else if (getString(R.string.address_book_phone).equals(key)) {
            valueTextView.setAutoLinkMask(0);
            Linkify.addLinks(valueTextView, Linkify.PHONE_NUMBERS);
        } else {
            Linkify.addLinks(valueTextView, Linkify.ALL);
        }
    }

    /**
     * A stop whose sequence is the string "0" counts as the departure address; a null sequence
     * returns false.
     */
    private boolean isDepartureAddressOpened() {
        return "0".equals(address.getSequence());
	}
}
