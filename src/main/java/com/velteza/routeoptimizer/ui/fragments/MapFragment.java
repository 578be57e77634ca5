/*
 * Draws the current route on a Google map once getMapAsync reports the map ready, waiting for the
 * first layout when the map has no size yet. initMap rebuilds everything each time: it clears the
 * map, copies the route's addresses, adds one marker per stop into stopMarkers, then the stored
 * path and the geofences, and places the camera. Static fields let other screens choose where the
 * next draw looks. Two broadcasts, heard only between onResume and onPause, trigger a redraw or a
 * jump to the chosen stop. A long press runs GetAdressTask; a confirmed add comes back as a server
 * reply that replaces the route's addresses and redraws with the camera kept.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.MarkerInfoAdapter;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DBSchema;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responsedata.FindAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.MapUtils;
import com.velteza.routeoptimizer.utils.MarkAddressAsVisitedHandler;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.ArrayList;

/**
 * The route map tab: the current route's stops as numbered pins (green, yellow once visited), its
 * stored path and its geofences. A long press on the map reverse-geocodes the point and offers to
 * add it to the route (work 17 on a synced route).
 */
public class MapFragment extends MainFragment implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener,
        MarkerInfoAdapter.AdapterChecker {

    /**
     * Redraws the map while keeping the camera where it is.
     */
    public static final String UPDATE_MAP_BROADCAST = "com.velteza.routeoptimizer.ui.fragments.MapFragment.UPDATE_MAP_BROADCAST";
    /**
     * Centres the stop chosen through setCurrentAdressPosition.
     */
    public static final String GO_TO_CURRENT_POSITIONS = "com.velteza.routeoptimizer.ui.fragments.MapFragment.GO_TO_CURRENT_POSITIONS";

    /** True while the camera still has to be fitted to the stops. */
    public static boolean isPanNeeded = true;
    /** Index of the stop to show in the route's address list; -1 for none. */
    private static int currentAdressPosition = -1;
    /** A point to show the next time the map is drawn; null for none. */
    private static LatLng currentAdress;

    /**
     * Set in onCreateView; the cast requires the host to be a BaseActivity.
     */
    BaseActivity parentActivity;
    /**
     * Null before onMapReady and after onDestroyView, so each use checks it first.
     */
    GoogleMap googleMap;
    /**
     * The last reverse-geocoded address, added to recents once the server confirms the add.
     */
    Address foundAdress;
    /**
     * Used once by initMap, then cleared.
     */
    CameraPosition savedCameraPosition;

    private MarkerInfoAdapter markerInfoAdapter;
    /**
     * Index i here matches stopMarkers index i and the marker's snippet.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private final ArrayList<Marker> stopMarkers = new ArrayList<Marker>();
    private final Handler handler = new Handler();

    private final BroadcastReceiver updateMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no map there is nothing to redraw; the next onMapReady draws anyway.
            if (googleMap != null) {
                // Saved before the redraw so clearing the map does not move the view.
                savedCameraPosition = googleMap.getCameraPosition();
                initMap();
            }
        }
    };

    private final BroadcastReceiver goToCurrentPositionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goToCurrentPosition();
        }
    };

    /**
     * Static, so it can be set before this fragment exists. It is never reset, so every later
     * redraw without a saved camera or point goes back to this stop.
     */
    public static void setCurrentAdressPosition(int position) {
        currentAdressPosition = position;
    }

    public static int getCurrentAdressPosition() {
        return currentAdressPosition;
    }

    public static void setCurrentAdress(LatLng latLng) {
        currentAdress = latLng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.route_map_fragment, container, false);
        initViews(view);
        trackScreen();
        return view;
    }

    @Override
    public void initViews(View view) {
        getActivity().getActionBar().setTitle(R.string.map);
        // Looking up by tag reuses the child map fragment after the view is recreated, instead of
        // adding a second one.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("RouteMap");
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            // Allows the commit even after state is saved, at the cost of the transaction possibly
            // not surviving a restore.
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment, "RouteMap").commitAllowingStateLoss();
        }
        mapFragment.getMapAsync(this);
    }

    /**
     * The camera can be fitted to the stops only once the map has a size, so a map that is not
     * laid out yet is drawn after its first layout.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapLongClickListener(this);
        View mapView = getChildFragmentManager().findFragmentByTag("RouteMap").getView();
        // With no view yet, the map is drawn straight away.
        if (mapView != null && mapView.getWidth() == 0) {
            mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // Removed first so the draw runs only on the first layout.
                    v.removeOnLayoutChangeListener(this);
                    initMap();
                }
            });
        } else {
            initMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration is paired with an unregister in onPause, and unregistering a receiver
        // that was never registered throws.
        getActivity().registerReceiver(updateMapReceiver, new IntentFilter(UPDATE_MAP_BROADCAST));
        getActivity().registerReceiver(goToCurrentPositionReceiver, new IntentFilter(GO_TO_CURRENT_POSITIONS));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(updateMapReceiver);
        getActivity().unregisterReceiver(goToCurrentPositionReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the receivers, late geocode results and server replies skip map work once the view
        // is gone.
        googleMap = null;
    }

    /**
     * Draws the current route on the map and places the camera: at the saved position, at the point
     * or stop asked for, or around all stops while a pan is needed.
     */
    void initMap() {
        if (googleMap == null) {
            return;
        }
        // Removes the previous markers, path and geofence shapes so nothing is drawn twice.
        googleMap.clear();
        setMapType();
        Route route = DataProvider.getInstance().getCurrentRoute();
        // A copy, so changes to the route's list cannot shift indices under the markers.
        addresses = route.getAddresses() != null ? new ArrayList<Address>(route.getAddresses()) : new ArrayList<Address>();

        markerInfoAdapter = new MarkerInfoAdapter(getActivity(), addresses);
        markerInfoAdapter.setAdapterChecker(this);
        googleMap.setInfoWindowAdapter(markerInfoAdapter);
        googleMap.setOnInfoWindowClickListener(markerInfoAdapter);

        // Rebuilt in the same order as addresses to keep their indices aligned.
        stopMarkers.clear();
        for (int i = 0; i < addresses.size(); i++) {
            stopMarkers.add(googleMap.addMarker(getStopMarkerOptions(addresses.get(i), i)));
        }
        addRoutePath(route);
        MapUtils.addGeofenceAreas(googleMap, handler);

        // Order of priority: saved camera, a one-off point, a stop index, then the first-time fit.
        // After a long-press add, for example, the saved camera wins and isPanNeeded is left as it
        // was.
        if (savedCameraPosition != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
            savedCameraPosition = null;
        } else if (currentAdress != null) {
            MapUtils.moveToAdress(currentAdress, googleMap);
            currentAdress = null;
        } else if (currentAdressPosition >= 0 && currentAdressPosition < addresses.size()) {
            goToCurrentPosition();
        } else if (isPanNeeded) {
            // Cleared before fitting; being static, it stops every instance from fitting again.
            isPanNeeded = false;
            MapUtils.showDestinationsArea(addresses, googleMap);
        }
    }

    private MarkerOptions getStopMarkerOptions(Address address, int index) {
        // Visited stops get the yellow pin.
        int pinId = address.isVisited() ? R.drawable.yellow_pin : R.drawable.green_pin;
        // The snippet carries the zero-based index, while the pin shows it plus one, so stop 0 is
        // labelled "1".
        return new MarkerOptions()
                .position(address.getLatLng())
                .title(address.getName())
                .snippet(String.valueOf(index))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawCenteredText(getActivity(), pinId, String.valueOf(index + 1))));
    }

    /**
     * The path the server returned for the route, as stored with the route's table id.
     */
    private void addRoutePath(Route route) {
        PolylineOptions polylineOptions = new PolylineOptions();
        Cursor cursor = DBAdapter.getInstance(getActivity()).getCursorWithPath(route.getTableId());
        try {
            // Rows are read in cursor order, which is the order the path is drawn.
            while (cursor.moveToNext()) {
                polylineOptions.add(new LatLng(cursor.getDouble(cursor.getColumnIndex(DBSchema.ROUTES.LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DBSchema.ROUTES.LONGTITUDE))));
            }
        } finally {
            // Closed in finally even if reading a row throws.
            cursor.close();
        }
        // A line needs at least two points, so zero or one point draws nothing.
        if (polylineOptions.getPoints().size() > 1) {
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            // The width is given in dp and converted to pixels for this screen.
            polyline.setWidth(AppUtils.convertDpToPixel(AppUtils.LINE_WIDTH, getActivity()));
            polyline.setColor(getResources().getColor(R.color.blue));
            polyline.setGeodesic(true);
            // A high z-index draws the path above overlays that have a lower one.
            polyline.setZIndex(1000);
        }
    }

    /**
     * Stored values 0 to 3 map to normal, satellite, hybrid and terrain, as on the other maps.
     */
    private void setMapType() {
        // A missing setting gives 0, the normal map; a value outside 0 to 3 leaves the map type as
        // it is.
        int mapType = new Settings(getActivity(), "settingsUserPreferences").getInt("KEY_SETTINGS_MAP_TYPE", 0);
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN};
        if (mapType >= 0 && mapType < types.length) {
            googleMap.setMapType(types[mapType]);
        }
    }

    /**
     * Centres the stop at the current position and opens its info window.
     */
    private void goToCurrentPosition() {
        // The bounds come from stopMarkers, which matches the size of addresses after initMap.
        if (googleMap == null || currentAdressPosition < 0 || currentAdressPosition >= stopMarkers.size()) {
            return;
        }
        MapUtils.moveToAdress(addresses.get(currentAdressPosition).getLatLng(), googleMap);
        stopMarkers.get(currentAdressPosition).showInfoWindow();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Reverse geocoding runs off the UI thread with the touched point.
        AsyncTaskInstrumentation.execute(new GetAdressTask(this), latLng);
    }

    /**
     * A tap on a stop's info window toggles its visited state.
     */
    @Override
    public void onChecked(boolean isChecked, int position, int checkboxId) {
        // Only the visited checkbox is handled; other checkboxes are ignored.
        if (checkboxId != MarkerInfoAdapter.CB_ID_VISITED) {
            return;
        }
        // Makes sure the location manager exists before getInstance is read.
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        // True refreshes the open info window; false shows a message that no location was found.
        if (new MarkAddressAsVisitedHandler().mark(addresses.get(position), null, this, VLLocationManager.getInstance().getCurLocation())) {
            markerInfoAdapter.refreshInfo();
        } else {
            showToastMessage(R.string.error_no_location_found_mark_as_visited_departed);
        }
    }

    @Override
    public void onOkResponseResult(ServerResponse serverResponse) {
        // Only add-address replies are handled here.
        if (serverResponse.getWorkID() == Work.WORK_ADD_ADDRESS) {
            parentActivity.unRegisterFragmentObserver();
            FindAddressResponseData data = (FindAddressResponseData) serverResponse.getData();
            Route route = DataProvider.getInstance().getCurrentRoute();
            // The reply's list replaces the route's whole address list.
            route.setAddreses(data.getAddresses());
            route.invalidate();
            if (foundAdress != null) {
                DataProvider.getInstance().addAddressToRecents(foundAdress, getActivity());
            }
            ((UpdateUIListener) getActivity()).updateUI();
            if (googleMap != null) {
                // Keeps the camera so the redraw after an add does not jump.
                savedCameraPosition = googleMap.getCameraPosition();
                initMap();
            }
        }
    }

    /**
     * Reverse-geocodes a touched point off the UI thread and asks whether to add the address found
     * there to the current route.
     */
    static class GetAdressTask extends AsyncTask<LatLng, Void, Address> {

        /**
         * Holds the fragment directly, so onPostExecute checks that it is still added.
         */
        final MapFragment fragment;

        GetAdressTask(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Address doInBackground(LatLng... latLngs) {
            // Makes sure the location manager exists on this thread before geocoding.
            VLLocationManager.createInstance(RouteForMeApplication.getInstance());
            // Only the first point passed in is used.
            return MapUtils.getLocation(latLngs[0].latitude, latLngs[0].longitude);
        }

        @Override
        protected void onPostExecute(Address address) {
            // The fragment may be gone by the time the result arrives.
            if (!fragment.isAdded()) {
                return;
            }
            // Null means no address was found for the point.
            if (address == null) {
                Toast.makeText(fragment.getActivity(), R.string.no_address_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept so a successful add can put it in recents.
            fragment.foundAdress = address;
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.ksAddToRoute)
                    .setMessage(address.getName())
                    .setPositiveButton(R.string.ksBtnYes, new AddAddressOnClickListener(this))
                    .setNegativeButton(R.string.ksBtnNo, new DismissOnClickListener(this))
                    .show();
        }
    }
}
