/*
 * Base for map screens that reload a user's positions on a timer. onCreateView inflates the
 * subclass layout, hooks the touch wrapper, lets the subclass find its views and adds or reuses a
 * child map fragment. Once that fragment's activity exists, Play Services is checked, the map is
 * fetched asynchronously and set up by initMap. A reply that arrives before the map exists is kept
 * by isMapReadyFor and replayed from onMapReady. Between onResume and onPause a timer calls
 * requestNewUserCoordinates on the UI thread, at once and then every 50 s.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.listeners.MapTouchListener;
import com.velteza.routeoptimizer.ui.wrapper.MapTouchableWrapper;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Installs itself on the map as marker-click, camera-move and info-window listener; subclasses
 * override the callbacks they need.
 */
public abstract class UserMapFragmentBase extends MainFragment implements GoogleMap.OnMarkerClickListener, MapTouchListener, GoogleMap.OnCameraMoveListener, GoogleMap.InfoWindowAdapter {
    /**
     * 50000 ms, i.e. 50 s between timed refreshes.
     */
    private static final int REFRESH_TIMER_PERIOD_IN_MS = 50000;
    public static final int SHOW_DETAILS_ZOOM_LEVEL = 10;
    /**
     * Null until onMapReady and again after onDestroyView; the marker helpers and initMap expect
     * it set.
     */
    protected GoogleMap googleMap;
    private ViewGroup originalContentView;
    private Timer refreshTimer;
    /**
     * Only declared here; UserMapFragment sets and clears it and passes it to its path drawing.
     */
    protected boolean isFirstRequest;
    protected MapTouchableWrapper mapTouchableWrapper;
    private CustomMapFragment mapFragment;
    /**
     * Bound to the main looper because Timer runs its tasks on its own background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one reply; a second one before the map is ready overwrites the first.
     */
    private ServerResponse responseBeforeMap;

    protected abstract int getLayoutResourceId();

    protected abstract void requestNewUserCoordinates();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must hold a MapTouchableWrapper with id map_container, or the cast
        // or the listener call below throws.
        originalContentView = (ViewGroup) inflater.inflate(getLayoutResourceId(), container, false);

        mapTouchableWrapper = (MapTouchableWrapper) originalContentView.findViewById(R.id.map_container);
        mapTouchableWrapper.setMapTouchListener(this);

        // Runs before initFragments, so subclass views exist before the map and any reply.
        initViews(originalContentView);

        initFragments();
        trackScreen();
        return originalContentView;
    }

    /**
     * A map fragment found by tag is reused and only shown. Otherwise a new one is added into the
     * touch wrapper. Either way the map is set up once its activity exists. commitAllowingStateLoss
     * lets these commits go through even after state is saved, at the cost of losing them on restore.
     */
    private void initFragments() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Looked up by the same simple-class-name tag used when the fragment is added below.
        mapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentByTag(CustomMapFragment.class.getSimpleName());
        if (mapFragment != null && mapFragment.isAdded()) {
            transaction.show(mapFragment);
        } else {
            mapFragment = new CustomMapFragment();
            // The new fragment goes in its own transaction; the outer one is still committed at
            // the end.
            manager.beginTransaction().replace(R.id.map_container, mapFragment, CustomMapFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        // Set in both branches so setup also runs through a reused fragment.
        mapFragment.setOnActivityCreatedListener(new CustomMapFragment.OnActivityCreatedListener() {
            @Override
            public void onCreated() {
                setUpMapIfNeeded();
            }
        });

        transaction.commitAllowingStateLoss();
    }

    private void setUpMapIfNeeded() {
        // If Play Services is unavailable, only an error dialog may appear and googleMap stays
        // null, so later replies keep being held by isMapReadyFor.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
            if (dialog != null) {
                dialog.show();
            }
        } else if (googleMap == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    googleMap = gMap;
                    if (googleMap != null) {
                        initMap();
                    }
                    // The marker listener is set on every map delivery, after initMap has run.
                    gMap.setOnMarkerClickListener(UserMapFragmentBase.this);
                    // Cleared before the replay so the same reply is handed over only once; the
                    // replay now finds a ready map.
                    if (responseBeforeMap != null) {
                        ServerResponse response = responseBeforeMap;
                        responseBeforeMap = null;
                        onOkResponseResult(response);
                    }
                }
            });
        } else if (googleMap != null) {
            // Map already present: initMap runs again, which clears all markers and paths.
            initMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause.
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRefreshTimer();
    }

    @Override
    public void initViews(View v) {

    }

    @Override
    public void onOkResponseResult(ServerResponse response) {
    }

    /**
     * A reply can come before the map is ready: it is then kept and handed to
     * onOkResponseResult again once the map is there.
     */
    protected boolean isMapReadyFor(ServerResponse response) {
        // Example: a reply arrives before the map, is stored and false is returned, so the caller
        // skips drawing; onMapReady hands it back and this time true is returned.
        if (googleMap == null) {
            responseBeforeMap = response;
        }
        return googleMap != null;
    }

    protected void initMap() {
        // Clears markers left from earlier use of the same map object.
        googleMap.clear();

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);

        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);

        googleMap.setOnCameraMoveListener(this);
        googleMap.setInfoWindowAdapter(this);

        setMapType();

        // Without permission the my-location layer stays off and requestLocationPermission is
        // called; onRequestPermissionsResult enables the layer later.
        if (VLLocationManager.checkLocationPermission(getActivity())) {
            googleMap.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
    }

    private void setMapType() {
        if (googleMap != null) {
            Settings settingsUserPreferences = new Settings(getActivity(), "settingsUserPreferences");
            // Stored values 0 to 3 pick normal, satellite, hybrid or terrain; the default is 0,
            // and any other value leaves the current type.
            int mapType = settingsUserPreferences.getInt("KEY_SETTINGS_MAP_TYPE", 0);
            switch (mapType) {
                case 0: {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                }
                case 1: {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                }
                case 2: {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                }
                case 3: {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the map sends the next view creation through getMapAsync again and makes
        // isMapReadyFor hold replies meanwhile.
        googleMap = null;
    }

    protected Marker addDotMarker(UserLocation userLocation) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_dot);
        // Anchor 0.5, 0.5 centres the dot image on the position instead of the default
        // bottom-centre.
        MarkerOptions marker = new MarkerOptions()
                .position(userLocation.toLatLng())
                .icon(bitmapDescriptor).anchor(0.5f, 0.5f);
        marker.snippet(Formatters.formatInfoDate(userLocation.getTimestamp()) + "\n" + userLocation.getSpeed() + " kmph");
        return googleMap.addMarker(marker);
    }

    protected Marker addPinMarker(LatLng latLng, User user) {
        // No title is set; the default anchor puts the pin's bottom centre on the position.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawCenteredTextOnAvatar(getContext(), R.drawable.avatar_pin, user));
        MarkerOptions marker = new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor);
        return googleMap.addMarker(marker);
    }

    protected Marker addPinMarker(User user, UserLocation userLocation) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawCenteredTextOnAvatar(getContext(), R.drawable.avatar_pin, user));
        MarkerOptions marker = new MarkerOptions()
                .position(userLocation.toLatLng())
                .icon(bitmapDescriptor);
        // UserMapFragment replaces this title with the reverse-geocoded place name when the pin is
        // tapped.
        marker.title(user.getName());
        return googleMap.addMarker(marker);
    }

    /**
     * A cancelled Timer cannot be rescheduled, so a new one is created each time. Scheduling at
     * new Date() runs the task immediately, then every 50000 ms (50 s); the request itself is
     * posted to the UI thread, and dropped if the fragment has been paused meanwhile.
     */
    private void startRefreshTimer() {
        // Cancelling first keeps only one timer alive even if start is called twice without
        // onPause.
        cancelRefreshTimer();
        Log.d(TAG, "Start user map refresh timer ...");
        // Request new user coordinates every REFRESH_TIMER_PERIOD_IN_MS milliseconds.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            Log.i(TAG, "Requesting new user coordinates ...");
                            requestNewUserCoordinates();
                        }
                    }
                });
            }
        }, new Date(), REFRESH_TIMER_PERIOD_IN_MS);
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            Log.d(TAG, "Cancel refresh timer");
            refreshTimer.cancel();
            // purge removes cancelled tasks from the queue; cancelling an already cancelled Timer
            // has no effect, so repeated calls do no harm.
            refreshTimer.purge();
        }
    }

    /**
     * Puts the next run at once and restarts the 50 s cycle from now.
     */
    protected void restartRefreshTimer() {
        cancelRefreshTimer();
        startRefreshTimer();
    }

    @Override
    public void onMapTouched() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCAITON_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (VLLocationManager.checkLocationPermission(getActivity())) {
                        // If the map is not ready yet, initMap enables the layer later, because
                        // the permission check then passes.
                        if (googleMap != null) {
                            googleMap.setMyLocationEnabled(true);
                        }
                        if (mParentActivity != null) {
                            // service can be started, because permission was granted
                            mParentActivity.startCurrentLocationSendingService();
                        }
                    } else {
                        mParentActivity.finish();
                    }
                } else {
                    mParentActivity.finish();
                }
            }
        }
    }
}
