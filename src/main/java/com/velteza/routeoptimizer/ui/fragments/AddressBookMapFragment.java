/*
 * Shows the address-book contacts as clustered markers on a Google map held in a child map
 * fragment. onCreateView resets the contact list and calls initFragments, which reuses a map
 * fragment found by tag or adds a new one. Both paths lead to setUpMapIfNeeded, which checks Play
 * services, gets the map and calls initMap. initMap sets up the map and a ClusterManager, then
 * restarts MarkersLoader, which reads contacts from DBAdapter off the main thread and hands them
 * to the cluster manager when done. Tapping a marker opens a dialog whose info button opens the
 * contact's details screen. The googleMap field is shared state: it is set by the map callback,
 * checked before use, and cleared in onDestroyView along with the loader.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.AddressBookInfoActivity;
import com.velteza.routeoptimizer.utils.AsyncLoader;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.views.MapAddressBookContactDialogFragment;

import java.util.ArrayList;

public class AddressBookMapFragment extends MainFragment {


    /**
     * Loader ID used by both restartLoader in initMap and destroyLoader in onDestroyView, so the
     * loader started here is the one torn down with the view.
     */
    private static final int MARKER_LOADER_ID = 3000;
    private CustomMapFragment mapFragment;
    private GoogleMap googleMap;
    private ProgressDialog loadingProgressDialog;
    private ArrayList<AddressBookContact> contactsList;
    private ClusterManager<AddressBookContact> clusterManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so an existing list is emptied rather than
        // replaced when the view is recreated.
        if(contactsList == null)
            contactsList = new ArrayList<>();
        else
            contactsList.clear();
        View result = inflater.inflate(R.layout.address_book_map, container, false);
        initViews(result);
        initFragments();
        trackScreen();
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleMap = null;
        getLoaderManager().destroyLoader(MARKER_LOADER_ID);
    }

    private void initFragments(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Looking up by the same tag used in the replace call below lets a map fragment kept by
        // the child manager be reused instead of stacked.
        mapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentByTag(CustomMapFragment.class.getSimpleName());

        if (mapFragment != null && mapFragment.isAdded()) {
            fragmentTransaction.show(mapFragment);
            setUpMapIfNeeded();
        } else {
            mapFragment = new CustomMapFragment();
            // A new fragment starts map setup from this listener, after the child's activity
            // exists. A reused fragment found by tag starts map setup directly above.
            mapFragment.setOnActivityCreatedListener(new CustomMapFragment.OnActivityCreatedListener() {
                @Override
                public void onCreated() {
                    setUpMapIfNeeded();
                }
            });
            fragmentManager.beginTransaction()
                    .replace(R.id.map_container, mapFragment, CustomMapFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setUpMapIfNeeded() {
        // If Play services is missing or outdated, a platform error dialog is shown (when one
        // exists) and no map is requested, so nothing after this point runs.
        int checkGooglePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
        if (checkGooglePlayServicesAvailability != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServicesAvailability, getActivity(), 10);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            if (googleMap == null) {
                // The map arrives asynchronously; initMap runs only once the callback has stored a
                // non-null map in the field.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        AddressBookMapFragment.this.googleMap = googleMap;
                        if(googleMap != null) {
                            initMap();
                        }
                    }
                });
            } else {
                if (googleMap != null) {
                    initMap();
                }
            }
        }

    }


    private void initMap(){
        // Clearing first removes markers left from an earlier initMap run, because a fresh
        // ClusterManager is built each time and would not know about them.
        googleMap.clear();
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        // Without location permission the my-location layer stays off; onRequestPermissionsResult
        // turns it on later if the user grants it.
        if (VLLocationManager.checkLocationPermission(getActivity())) {
            googleMap.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
        setMapType();
        // The cluster manager must exist before the loader is restarted, because onLoadFinished
        // adds the loaded contacts to it.
        setupClusterer();
        getLoaderManager().restartLoader(MARKER_LOADER_ID, null, new MarkersLoader());
    }

    private void openMarkerInfoWindow(final AddressBookContact addressBookContact) {
        MapAddressBookContactDialogFragment dialog = new MapAddressBookContactDialogFragment();
        dialog.setInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactDetails(addressBookContact);
            }
        });
        dialog.setAddressContact(addressBookContact);
        dialog.setCancelable(true);
        dialog.show(getChildFragmentManager(), "MarkerInfoDialog");
    }



    private void openContactDetails(AddressBookContact addressBookContact) {
        Intent intent = new Intent(getActivity(), AddressBookInfoActivity.class);
        // The contact goes in as an extra under this key; the receiving activity has to read the
        // same key.
        intent.putExtra("extras_address_book_contact", addressBookContact);
        getActivity().startActivity(intent);
    }


    private void animateGoogleMapCamera() {
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        Location curLocation = VLLocationManager.getInstance().getCurLocation();
        // Centres on the last known location at zoom level 2, a whole-world view. With no known
        // location, for example before any fix, the camera goes to latitude 0, longitude 0.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(null == curLocation ? new LatLng(0, 0) :
                new LatLng(curLocation.getLatitude(), curLocation.getLongitude()),(float) 2);
        googleMap.animateCamera(cu);
    }


    private void setupClusterer() {
        // Every marker comes from this manager, so the map's camera and marker listeners are
        // routed to it below.
        clusterManager = new ClusterManager<AddressBookContact>(mParentActivity, googleMap);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<AddressBookContact>() {
            @Override
            public boolean onClusterItemClick(AddressBookContact addressBookContact) {
                openMarkerInfoWindow(addressBookContact);
                // Returning false does not consume the click, so the map's default marker handling
                // still runs after the dialog opens.
                return false;
            }
        });
        // The manager recomputes clusters when the camera moves, for example after a zoom.
        googleMap.setOnCameraChangeListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
    }

    private void showLoadingProgressDialog() {
        // Showing a dialog on a missing or finishing activity would fail, so the dialog is simply
        // skipped.
        if (mParentActivity == null || mParentActivity.isFinishing()) {
            return;
        }
        loadingProgressDialog = new ProgressDialog(mParentActivity);
        loadingProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
        loadingProgressDialog.setMessage(getString(R.string.ksMsgLoadingAddressBook));
        // Cancelling only hides the spinner; the loader keeps running.
        loadingProgressDialog.setCancelable(true);
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgressDialog.show();
    }

    private void dismissLoadingProgressDialog() {
        if (mParentActivity == null || mParentActivity.isFinishing()) {
            return;
        }
        if (loadingProgressDialog.isShowing())
            loadingProgressDialog.dismiss();
    }


    @Override
    public void onOkResponseResult(ServerResponse sr) {

    }

    @Override
    public void initViews(View result) {

    }


    public class MarkersLoader implements LoaderManager.LoaderCallbacks<ArrayList<AddressBookContact>> {

        @Override
        public android.support.v4.content.Loader<ArrayList<AddressBookContact>> onCreateLoader(int id, Bundle args) {
            // The spinner appears when the loader is created and is dismissed in onLoadFinished or
            // onLoaderReset.
            showLoadingProgressDialog();
            return new AsyncLoader<ArrayList<AddressBookContact>>(getActivity()) {
                @Override
                public ArrayList<AddressBookContact> loadInBackground() {
                    return DBAdapter.getInstance(getContext()).getAddressBookContactList();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<AddressBookContact>> loader, ArrayList<AddressBookContact> addressBookContactList) {
            // Contacts are added only while the fragment is resumed and the map still exists.
            // Otherwise the result is dropped, but the spinner is still dismissed and the camera
            // still moves.
            if (isResumed() && googleMap != null) {
                contactsList = addressBookContactList;
                clusterManager.addItems(contactsList);
                clusterManager.cluster();
            }
            dismissLoadingProgressDialog();
            animateGoogleMapCamera();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<AddressBookContact>> loader) {
            dismissLoadingProgressDialog();
        }
    }


    private void setMapType() {
        if (googleMap != null) {
            Settings settings = new Settings(getActivity(), "settingsUserPreferences");

            // Default 0 gives the normal map. Stored values outside 0 to 3 match no case and leave
            // the current type unchanged.
            int type = settings.getInt("KEY_SETTINGS_MAP_TYPE", 0);

            // Stored setting index -> Google map type
            switch (type) {
                case 0:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case 3:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only REQUEST_LOCAITON_PERMISSION is handled. Permission is checked again before
            // turning on the my-location layer.
            case REQUEST_LOCAITON_PERMISSION: {
                // An empty result array means the request was interrupted; that case and a denial
                // both leave the location layer off.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (googleMap != null && VLLocationManager.checkLocationPermission(getActivity())) {
                        googleMap.setMyLocationEnabled(true);
                    }
                }
            }
        }
    }

}
