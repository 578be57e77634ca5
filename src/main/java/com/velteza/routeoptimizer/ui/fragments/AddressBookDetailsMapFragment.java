/*
 * Shows a map where the user searches for an address and picks one, or sees the stored location of
 * an existing contact. Typed or submitted text goes to findAddresses. findAddresses registers this
 * fragment as the activity's observer and starts a find-address work. The three response callbacks
 * count answers back down and unregister once none are outstanding. Tapping a result stores it as
 * the activity's current address, writes its name and coordinates into the contact, and replaces
 * the single marker and moves the camera there. Marker, top bar, search and list setup wait until
 * getMapAsync delivers the map.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.lib.service.requestdata.FindAddressRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.AddressBookDetailsActivity;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for showing first fragment - map with marker
 */
public class AddressBookDetailsMapFragment extends SupportMapFragment implements
        AdapterView.OnItemClickListener, BaseActivity.FragmentObserver {

    public static final String TAG = AddressBookDetailsMapFragment.class.getSimpleName();

    /**
     * Typing "ab" sends no request; "abc" sends one. Submitting sends a request at any length.
     */
    private static final int MIN_LENGTH_OF_SEARCH_TEXT = 3;

    private AddressBookDetailsActivity parentActivity;
    private RelativeLayout relativeTopBar;
    private Button btnBack;
    private Button btnNext;
    private GoogleMap googleMap;
    /**
     * Options for the only marker on the map; googleMap.clear() runs before each addMarker, so an
     * old marker never stays.
     */
    private MarkerOptions currentMarker;
    private SearchView addressSearchView;
    private ListView searchResultsListView;
    private ArrayAdapter<Address> searchResultArrayAdapter;
    /**
     * The same list instance backs the adapter, so results are changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<Address> searchResultAddressList;
    /**
     * Find requests sent and not answered yet; the fragment stays registered until all are.
     */
    private int pendingFindRequestCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.address_book_map_search, container, false);

        // The map view from SupportMapFragment is nested inside this fragment's own layout, under
        // the search bar and result list.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        ((ViewGroup) view.findViewById(R.id.map_container)).addView(mapView);

        relativeTopBar = (RelativeLayout) view.findViewById(R.id.address_book_map_top_bar);
        btnBack = (Button) view.findViewById(R.id.address_book_map_back);
        btnNext = (Button) view.findViewById(R.id.address_book_map_next);
        addressSearchView = (SearchView) view.findViewById(R.id.address_book_map_search_view);
        searchResultsListView = (ListView) view.findViewById(R.id.address_book_map_address_selector_list_view);

        parentActivity = (AddressBookDetailsActivity) getActivity();

        // Setup waits for the map, because initMarkerLocation and the camera moves use googleMap.
        // Until the map is ready, search and buttons have no listeners.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                AddressBookDetailsMapFragment.this.googleMap = googleMap;
                AddressBookDetailsMapFragment.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                initMarkerLocation();

                // Init top bar with 'Back' and 'Next' buttons
                initTopBar();
                initSearchView();
                initAddressSelectorListView();
            }
        });

        trackScreen();
        return view;
    }

    private void initSearchView() {

        addressSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "Search view onQueryTextSubmit");
                // Returning false leaves SearchView's default submit handling in place.
                findAddresses(query, false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "Search view onQueryTextChange");
                // Search for addresses only if at least MIN_LENGTH_OF_SEARCH_TEXT characters
                if (newText != null && newText.length() >= MIN_LENGTH_OF_SEARCH_TEXT) {
                    // Each keystroke from the third character on sends its own request, so several
                    // can be pending at once.
                    findAddresses(newText, false);
                }

                return false;
            }
        });
    }

    private void initAddressSelectorListView() {
        // We need to bring listview to front, otherwise it will be placed under map
        // -> and map will be able to receive onTouch events
        searchResultsListView.bringToFront();

        searchResultAddressList = new ArrayList<>();
        searchResultArrayAdapter = new ArrayAdapter<Address>(parentActivity,
                                                             R.layout.simple_search_address_result_list_item,
                                                             searchResultAddressList);
        searchResultsListView.setAdapter(searchResultArrayAdapter);
        searchResultsListView.setOnItemClickListener(this);
    }

    private void trackScreen() {
        Tracker t = ((RouteForMeApplication) getActivity()
                .getApplication())
                .getTracker(RouteForMeApplication.TrackerName.APP_TRACKER);
        t.setScreenName("AddressBookDetailsMapFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initMarkerLocation() {

        // A new contact only moves the camera to the device location and gets no marker. An
        // existing contact gets a marker at its stored lat/lng.
        if (parentActivity.isContactNew()) {
            animateToCurrentLocation();
        } else {
            currentMarker = new MarkerOptions();
            currentMarker.title(parentActivity.getCurrentContact().getAlias());
            currentMarker.position(new LatLng(parentActivity.getCurrentContact().getLat(),
                    parentActivity.getCurrentContact().getLng()));
            currentMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            googleMap.clear();
            googleMap.addMarker(currentMarker);

            animateToLocation(parentActivity.getCurrentContact().getLat(),
                    parentActivity.getCurrentContact().getLng());
        }
    }

    private void initTopBar() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from an edit of an existing contact drops the editing flag and returns to
                // the info screen. For a new contact or a view-only visit it closes the activity.
                if (parentActivity.isEditing()) {
                    parentActivity.setEditing(false);
                    parentActivity.showInfoFragment();
                } else {
                    parentActivity.finish();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next requires an address chosen from the search results, because only
                // onItemClick sets the activity's current address.
                if(parentActivity.getCurrentAddress() == null){
                    Toast.makeText(parentActivity, R.string.address_book_message_empty_location, Toast.LENGTH_LONG).show();
                }
                else {
                    parentActivity.showInfoFragment();
                }
            }
        });
        // The bar's visibility depends on the activity flags read in refreshTopBar.
        refreshTopBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the map reference was lost, it is fetched again; only the reference is stored, with
        // no marker or listener setup repeated.
        if (googleMap == null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    AddressBookDetailsMapFragment.this.googleMap = googleMap;
                }
            });
        }
    }

    public void refreshTopBar() {

        // Back and Next are shown while creating or editing a contact, and hidden when only
        // viewing.
        if (parentActivity.isContactNew() || parentActivity.isEditing()) {
            relativeTopBar.setVisibility(View.VISIBLE);
        } else {
            relativeTopBar.setVisibility(View.GONE);
        }
    }

    /**
     * Move view to current location
     */
    public void animateToCurrentLocation() {
        // createInstance runs before getInstance on every call. If no location is known yet, the
        // camera stays where it is.
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        Location location = VLLocationManager.getInstance().getCurLocation();
        if (location != null) {
            animateToLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Move view so the location specified with latitude and longtitude is center
     *
     * @param latitude
     * @param longtitude
     */
    public void animateToLocation(double latitude, double longtitude) {

        // Every move uses the same fixed camera: zoom 18, tilt 50 degrees, bearing 300.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longtitude)) // Sets the center of the map to location
                .tilt(50)                           // Sets the tilt of the camera to 50 degrees
                .bearing(300)                    // Sets the orientation of the camera
                .zoom(18)                           // Sets the zoom
                .build(); // Creates a CameraPosition from the builder

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Used for readen address from searchResultAddressList
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The bounds check ignores a tap whose position is no longer in the list, for example
        // after results were replaced.
        if (searchResultAddressList != null && searchResultAddressList.size() > position) {

            Address selectedAddress = searchResultAddressList.get(position);
            parentActivity.setCurrentAddress(selectedAddress);

            currentMarker = new MarkerOptions();
            currentMarker.title(selectedAddress.getName());
            currentMarker.position(selectedAddress.getLatLng());
            currentMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            googleMap.clear();
            googleMap.addMarker(currentMarker);

            animateToLocation(selectedAddress.getLatitude(), selectedAddress.getLongtitude());

            searchResultsListView.setVisibility(View.GONE);
            addressSearchView.clearFocus();

            // The contact is updated at once, so the info fragment shows this address when it
            // opens after Next.
            AddressBookContact addressBookContact = parentActivity.getCurrentContact();
            addressBookContact.setAddressFirst(selectedAddress.getName());
            addressBookContact.setLat(selectedAddress.getLatitude());
            addressBookContact.setLng(selectedAddress.getLongtitude());
        }
    }

    private void findAddresses(String queryText, boolean findWithoutProgressDialog) {
        // Register current fragment to receive the response
        parentActivity.registerFragmentObserver(this);
        // Example: "abc", "abcd" and "abcde" raise the count to 3; the fragment unregisters only
        // after the third answer of any kind.
        pendingFindRequestCount++;

        FindAddressRequestData findAddressRequestData = new FindAddressRequestData();
        findAddressRequestData.setAddress(queryText);

        // 4 - find address work
        parentActivity.doWork(Work.WORK_FIND_ADDRESS,
                findAddressRequestData,
                findWithoutProgressDialog);
    }

    @Override
    public void onOkResponseResult(ServerResponse okResponse) {
        // Don't forget to eliminate self from callbacks, once the last find request is answered
        if (--pendingFindRequestCount == 0) parentActivity.unRegisterFragmentObserver();

        // Responses for other work ids are ignored.
        if (okResponse.getWorkID().intValue() == 4) {
            // Work id 4 is the find-address work started in findAddresses, so its data is a
            // FindAddressResponseData.
            FindAddressResponseData findAddressResponseData = (FindAddressResponseData) okResponse.getData();
            List<Address> addressList = findAddressResponseData.getAddresses();

            // A null or empty result leaves the earlier results and list visibility as they were.
            if (addressList != null && !addressList.isEmpty()) {
                searchResultsListView.setVisibility(View.VISIBLE);
                // Results replace the previous ones rather than being appended.
                searchResultAddressList.clear();
                searchResultAddressList.addAll(addressList);
                searchResultArrayAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onErrorResponseResult(AbstractServerResponse errorResponse) {
        // Don't forget to eliminate self from callbacks, once the last find request is answered
        if (--pendingFindRequestCount == 0) parentActivity.unRegisterFragmentObserver();
        // Errors only show the server message; the current results stay on screen.
        Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoInetResponseResult(AbstractServerResponse noInetResponse) {
        // Don't forget to eliminate self from callbacks, once the last find request is answered
        if (--pendingFindRequestCount == 0) parentActivity.unRegisterFragmentObserver();
        Toast.makeText(parentActivity, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
    }
}
