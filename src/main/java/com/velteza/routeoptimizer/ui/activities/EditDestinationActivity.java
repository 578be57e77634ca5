/*
 * Edits one stop of the current route in place. initValues loads the stop at the given position
 * into oldAddress. Typing in the address field searches after a pause, a tapped result becomes
 * selectedAddress, and saving builds editedAddress from the chosen location plus the old stop's
 * identity. A stop with a server id on a route with a route id waits for work 35's reply before
 * applyEdit writes it into the route; otherwise applyEdit runs at once. Search replies and the
 * edit reply both arrive through onOkHandler and are told apart by work id.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.EditAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.FindAddressRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;

import java.util.ArrayList;

/**
 * Changes the address and alias of the stop at extra "POSITION" of the current route. The new
 * address is searched as on the add-stop screen (work 4). A stop saved on the server is changed
 * there first (work 35); a local one only on this device.
 */
public class EditDestinationActivity extends BaseActivity {

    private static final long SEARCH_DELAY_IN_MS = 500;

    private EditText addressEditText;
    private EditText aliasEditText;
    private ListView resultsListView;
    private ProgressBar progressBar;

    /**
     * Backing list of foundAddressesAdapter. It is changed in place and followed by
     * notifyDataSetChanged so that the list shows the change.
     */
    private final ArrayList<Address> foundAddresses = new ArrayList<Address>();
    private ArrayAdapter<Address> foundAddressesAdapter;
    private final Handler searchHandler = new Handler();
    /**
     * The pending search, kept so the next keystroke can cancel it.
     */
    private Runnable searchRunnable;

    private int position;
    private Address oldAddress;
    /**
     * The result tapped in the list, or null while the typed text does not match one.
     * saveDestination falls back to oldAddress when it is null.
     */
    private Address selectedAddress;
    /**
     * Built by saveDestination and kept until the server answers, since for a stop on the server
     * applyEdit runs later from onOkHandler.
     */
    private Address editedAddress;

    @Override
    protected void initGui() {
        setContentView(R.layout.edit_destination);
        addressEditText = (EditText) findViewById(R.id.edit_destination_address_edit_text);
        aliasEditText = (EditText) findViewById(R.id.edit_destination_alias_edit_text);
        resultsListView = (ListView) findViewById(R.id.edit_destination_results_list_view);
        progressBar = (ProgressBar) findViewById(R.id.edit_destination_progress_bar);
        foundAddressesAdapter = new ArrayAdapter<Address>(this, android.R.layout.simple_list_item_1, foundAddresses);
        resultsListView.setAdapter(foundAddressesAdapter);
    }

    @Override
    protected void initValues() {
        // Without the extra, position 0, the route's first stop, is edited.
        position = getIntent().getIntExtra("POSITION", 0);
        oldAddress = DataProvider.getInstance().getCurrentRoute().getAddresses().get(position);
        addressEditText.setText(oldAddress.getName());
        aliasEditText.setText(oldAddress.getAlias());
    }

    @Override
    protected void initListeners() {
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text shown for a picked result is not searched again.
                if (selectedAddress != null && selectedAddress.getName().equals(s.toString())) {
                    return;
                }
                selectedAddress = null;
                // Searches start at three characters; shorter text leaves the old results on
                // screen.
                if (s.length() >= 3) {
                    scheduleSearch(s.toString());
                }
            }
        });
        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                selectedAddress = foundAddresses.get(index);
                addressEditText.setText(selectedAddress.getName());
                // Emptying the results hides the list once a choice is made.
                foundAddresses.clear();
                foundAddressesAdapter.notifyDataSetChanged();
            }
        });
        ((Button) findViewById(R.id.edit_destination_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDestination();
            }
        });
        ((Button) findViewById(R.id.edit_destination_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Waits 500 ms after the last keystroke before searching.
     */
    private void scheduleSearch(final String searchQuery) {
        // Cancelling the previous runnable means only the last text is searched. Typing "Mai" and
        // then "Main" within 500 ms posts one search, for "Main".
        searchHandler.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                FindAddressRequestData findAddressRequestData = new FindAddressRequestData();
                findAddressRequestData.setAddress(searchQuery);
                doWork(Work.WORK_FIND_ADDRESS, findAddressRequestData, false);
            }
        };
        searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_IN_MS);
    }

    /**
     * The stop keeps its ids, sequence and visit state; only its address, position and alias
     * change. Without a picked result the old address stays and only the alias changes.
     */
    private void saveDestination() {
        Address location = selectedAddress != null ? selectedAddress : oldAddress;
        // A fresh Address holds the new name and coordinates; the copies below carry over the
        // fields the edit must not change.
        editedAddress = new Address(location.getName(), location.getLatitude(), location.getLongtitude());
        editedAddress.setCurbsideLatitude(location.getCurbsideLatitude());
        editedAddress.setCurbsideLongitude(location.getCurbsideLongitude());
        editedAddress.setAlias(aliasEditText.getText().toString());
        editedAddress.setId(oldAddress.getId());
        editedAddress.setAddressID(oldAddress.getAddressID());
        editedAddress.setSequence(oldAddress.getSequence());
        editedAddress.setPriority(oldAddress.getPriority());
        editedAddress.setTime(oldAddress.getTime());
        editedAddress.setCustomFields(oldAddress.getCustomFields());
        editedAddress.setVisited(oldAddress.isVisited());
        editedAddress.setDeparted(oldAddress.isDeparted());

        Route route = DataProvider.getInstance().getCurrentRoute();
        // The server can find the stop only with both the route id and a positive stop id.
        // Otherwise the stop exists only here and is changed locally.
        if (!TextUtils.isEmpty(route.getRouteId()) && oldAddress.getAddressID() > 0) {
            EditAddressRequestData requestData = new EditAddressRequestData();
            requestData.setRouteId(route.getRouteId());
            requestData.setDestinationId(oldAddress.getAddressID());
            // The server gets the name, alias, coordinates and priority; the curbside point is set
            // only on the local copy.
            requestData.setDestinationName(editedAddress.getName());
            requestData.setDestinationAlias(editedAddress.getAlias());
            requestData.setLat(editedAddress.getLatitude());
            requestData.setLng(editedAddress.getLongtitude());
            requestData.setPriority(editedAddress.getPriority());
            doWork(Work.WORK_EDIT_ADDRESS, requestData, true);
        } else {
            applyEdit();
        }
    }

    /**
     * The route's path and directions no longer fit the changed stop, so they are dropped.
     */
    private void applyEdit() {
        Route route = DataProvider.getInstance().getCurrentRoute();
        // position tells the route which entry to replace with editedAddress, and oldAddress is
        // passed along with it.
        route.editAddressInRoute(editedAddress, oldAddress, position);
        route.invalidate();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onOkHandler(ServerResponse response) {
        if (response.getWorkID() == Work.WORK_FIND_ADDRESS) {
            progressBar.setVisibility(View.GONE);
            foundAddresses.clear();
            FindAddressResponseData data = (FindAddressResponseData) response.getData();
            // A reply without data or addresses empties the list rather than keeping earlier
            // results.
            if (data != null && data.getAddresses() != null) {
                foundAddresses.addAll(data.getAddresses());
            }
            foundAddressesAdapter.notifyDataSetChanged();
        } else if (response.getWorkID() == Work.WORK_EDIT_ADDRESS) {
            // The stop changes in the route only after the server has accepted the edit. On an
            // error onErrorHandler runs instead, and the screen stays open with the stop
            // unchanged.
            applyEdit();
        }
    }

    @Override
    public void onErrorHandler(AbstractServerResponse response) {
        // Hides the spinner of a search that failed, then leaves the error to the base class.
        progressBar.setVisibility(View.GONE);
        super.onErrorHandler(response);
    }
}
