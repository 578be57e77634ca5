/*
 * Shows one team member's recent positions on a map and lets the user choose how far back they
 * reach. onResume reads the User from the fragment arguments and asks the parent activity for that
 * member's positions over the stored tracking period, and the base timer repeats the request
 * without a progress bar. An OK reply redraws the map as dots, a pin for the final position and a
 * path. An empty, missing or failed reply can instead show a warning whose button opens the
 * tracking-period context menu. Choosing a period stores it, marks the next reply as a first
 * request and reloads at once, and marker taps reverse-geocode the point into a custom info window
 * showing time and speed.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.data.UserLocation;
import com.velteza.routeoptimizer.lib.service.requestdata.GetLastKnownLocationRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.GetTeamMemberLastPositionsResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.MapUtils;
import com.velteza.routeoptimizer.utils.ReverseGeocoder;
import com.velteza.routeoptimizer.utils.UnitConversion;

import java.util.List;

/**
 * getInfoWindow returns null, so the map draws its default frame around the view that
 * getInfoContents builds for tracked-point markers.
 */
public class UserMapFragment extends UserMapFragmentBase implements GoogleMap.InfoWindowAdapter {
    /**
     * Reloaded from the arguments on each onResume, then read by every request for its member id
     * and passed to the pin marker.
     */
    private User user;
    private ImageView trackingPeriodImageView;
    /**
     * Created in initMap and used only by getInfoContents; info windows open on markers, and
     * markers are added only after the map is ready, so it is set by then.
     */
    private LayoutInflater layoutInflater;

    @Override
    public void onOkResponseResult(ServerResponse response) {
        // Only the last-known-positions work is handled; replies for any other work ID pass
        // through untouched.
        switch (response.getWorkID()) {
            case Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER: {
                // When the map is not ready, isMapReadyFor keeps the reply and returns false; the
                // base replays it through this method from onMapReady, when the check passes.
                if (isMapReadyFor(response)) {
                    GetTeamMemberLastPositionsResponseData getLastKnownLocationResponseData = (GetTeamMemberLastPositionsResponseData) response.getData();
                    handleLastKnownLocationServerResponse(getLastKnownLocationResponseData);
                }
                break;
            }
        }
    }

    @Override
    protected void initMap() {
        // The base initMap clears the map, applies its settings and already installs this object
        // as info window adapter; the inflater is prepared here after that.
        super.initMap();

        layoutInflater = LayoutInflater.from(getContext());
        googleMap.setInfoWindowAdapter(this);
    }

    @Override
    public void onErrorResponseResult(AbstractServerResponse abstractServerResponse) {
        super.onErrorResponseResult(abstractServerResponse);
        switch (abstractServerResponse.getWorkID()) {
            case Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER: {
                // showNoLocationFoundWarning shows its dialog only while isFirstRequest is true,
                // meaning no OK reply has been handled since onResume or the last period change.
                showNoLocationFoundWarning();
                break;
            }
        }
    }

    @Override
    public void onNoInetResponseResult(AbstractServerResponse response) {
        super.onNoInetResponseResult(response);
        switch (response.getWorkID()) {
            // No action beyond the base handling of a no-internet reply.
            case Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER: {
                break;
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.user_map_fragment;
    }

    @Override
    protected void requestNewUserCoordinates() {
        // Timer-driven refreshes pass false so no progress bar appears every 50 s; the loads from
        // onResume and after a period change pass true.
        requestLastKnownLocations(false);
    }

    @Override
    public void initViews(View v) {
        // Called from the base onCreateView, before the map fragment is added, so the image view
        // exists before any reply can arrive.
        trackingPeriodImageView = (ImageView) v.findViewById(R.id.tracking_period_image_view);
        setClickListeners();
    }

    private void setClickListeners() {
        trackingPeriodImageView.setOnTouchListener(new AlphaTouchListener());
        trackingPeriodImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened through the activity; registerForContextMenu below makes the platform
                // build this fragment's onCreateContextMenu menu for this view.
                mParentActivity.openContextMenu(trackingPeriodImageView);
            }
        });
        registerForContextMenu(trackingPeriodImageView);
    }

    /**
     * isFirstRequest and user are set before super.onResume() because the base starts the refresh
     * timer there. Its first run fires at once and posts requestLastKnownLocations, which reads
     * user.getMemberId().
     */
    @Override
    public void onResume() {
        isFirstRequest = true;
        user = (User) getArguments().getSerializable("INTENT_KEY_USER");
        super.onResume();
        requestLastKnownLocations(true);
    }

    private void showTrackedPoints(List<UserLocation> trackedLocationsList) {
        // A null or empty list draws nothing.
        if (trackedLocationsList != null && !trackedLocationsList.isEmpty()) {
            //show dot markers
            for (int i = 0; i < trackedLocationsList.size(); i++) {
                UserLocation userLocation = trackedLocationsList.get(i);
                Marker marker;
                // Worked example: with 3 locations, indexes 0 and 1 become dot markers and index 2
                // gets the pin titled with the user's name.
                if (i < trackedLocationsList.size() - 1) {
                    marker = addDotMarker(userLocation);
                } else {
                    // location of selected user with latest time
                    marker = addPinMarker(user, userLocation);
                }
                // The tag is how onMarkerClick and getInfoContents recognise a tracked-point
                // marker and read its coordinates, time and speed.
                marker.setTag(userLocation);
            }
        }
    }

    private void addTrackedPath(List<UserLocation> trackedLocationsList) {
        // A null list draws no path; an empty list never reaches here because
        // handleLastKnownLocationServerResponse warns instead. isFirstRequest and the wrapper's
        // recent-touch state are handed on to MapUtils together with the points and the
        // primary_light colour.
        if (trackedLocationsList != null) {
            int color = ContextCompat.getColor(getContext(), R.color.primary_light);
            MapUtils.addTrackedLocationsWithPath(trackedLocationsList, googleMap, isFirstRequest,
                    mapTouchableWrapper.wasMapRecentlyTouched(), color);
        }
    }

    private void requestLastKnownLocations(boolean isProgressBarVisible) {
        // Registers this fragment with the parent activity before every request, then starts the
        // work with the member id and the locally stored tracking period.
        mParentActivity.registerFragmentObserver(this);
        GetLastKnownLocationRequestData getLastKnownLocationRequestData = new GetLastKnownLocationRequestData(user.getMemberId());
        getLastKnownLocationRequestData.setPeriod(AccountUtils.getLocalLocationTrackingPeriod());
        mParentActivity.doWork(Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER, getLastKnownLocationRequestData, isProgressBarVisible);
    }

    private void handleLastKnownLocationServerResponse(GetTeamMemberLastPositionsResponseData getLastKnownLocationResponseData) {
        if (getLastKnownLocationResponseData != null) {
            List<UserLocation> lastKnownLocationList = getLastKnownLocationResponseData.getLastKnownLocationList();
            // Null data and an empty list are treated the same: warning only, and the map keeps
            // whatever it showed before.
            if (lastKnownLocationList.isEmpty()) {
                showNoLocationFoundWarning();
            } else {
                // Clearing first keeps dots, pins and paths from an earlier period or refresh from
                // piling up.
                googleMap.clear();
                showTrackedPoints(lastKnownLocationList);
                addTrackedPath(lastKnownLocationList);
                // Set again after each redraw; onMapReady in the base also sets it.
                googleMap.setOnMarkerClickListener(this);
            }
        } else {
            showNoLocationFoundWarning();
        }
        // Cleared after any reply handled here, empty or not, so only the first reply after
        // onResume or a period change can show the dialog.
        isFirstRequest = false;
    }

    private void showNoLocationFoundWarning() {
        if (isFirstRequest) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mParentActivity);
            alertBuilder.setTitle(R.string.warning);
            alertBuilder.setMessage(getString(R.string.no_location_found_for_selected_user));
            alertBuilder.setPositiveButton(R.string.ksBtnOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button opens the tracking-period menu so the user can pick another
                    // period straight away.
                    mParentActivity.openContextMenu(trackingPeriodImageView);
                }
            });
            alertBuilder.setCancelable(true);
            alertBuilder.show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The menu is inflated fresh each time it opens, so the checked state comes only from the
        // stored period string tested below.
        mParentActivity.getMenuInflater().inflate(R.menu.tracking_period_menu, menu);
        menu.setHeaderTitle(R.string.tracking_period);

        String locationTrackingPeriod = AccountUtils.getLocalLocationTrackingPeriod();
        setStateOfMenuItem(menu, R.id.menu_tracking_period_last_known, "lastknown".equals(locationTrackingPeriod));
        setStateOfMenuItem(menu, R.id.menu_tracking_period_today, "today".equals(locationTrackingPeriod));
        setStateOfMenuItem(menu, R.id.menu_tracking_period_yesterday, "yesterday".equals(locationTrackingPeriod));
        setStateOfMenuItem(menu, R.id.menu_tracking_period_this_month, "thismonth".equals(locationTrackingPeriod));

        // Day-range titles come from one format string filled with the day count, e.g. 7 fills
        // tracking_period_within_x_days with 7.
        setTitleForDaysTrackingPeriodMenuItem(menu, 7, R.id.menu_tracking_period_7_days, "7days".equals(locationTrackingPeriod));
        setTitleForDaysTrackingPeriodMenuItem(menu, 14, R.id.menu_tracking_period_14_days, "14days".equals(locationTrackingPeriod));
        setTitleForDaysTrackingPeriodMenuItem(menu, 30, R.id.menu_tracking_period_30_days, "30days".equals(locationTrackingPeriod));
        setTitleForDaysTrackingPeriodMenuItem(menu, 60, R.id.menu_tracking_period_60_days, "60days".equals(locationTrackingPeriod));
        setTitleForDaysTrackingPeriodMenuItem(menu, 90, R.id.menu_tracking_period_90_days, "90days".equals(locationTrackingPeriod));
    }

    private void setStateOfMenuItem(ContextMenu menu, int menuItemResourceId, boolean isChecked) {
        MenuItem menuItem = menu.findItem(menuItemResourceId);
        // Only ever checks; an item whose string does not match keeps the state from the menu
        // resource.
        if (isChecked) {
            menuItem.setChecked(true);
        }
    }

    private void setTitleForDaysTrackingPeriodMenuItem(ContextMenu menu, int numberOfDays, int menuItemResourceId, boolean isChecked) {
        MenuItem withinDaysMenuItem = menu.findItem(menuItemResourceId);
        withinDaysMenuItem.setTitle(getString(R.string.tracking_period_within_x_days, numberOfDays));
        if (isChecked) {
            withinDaysMenuItem.setChecked(true);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // check selected menu item
        String locationTrackingPeriod;
        // These strings must match the ones tested in onCreateContextMenu for the chosen item to
        // appear checked the next time the menu opens.
        switch (item.getItemId()) {
            case R.id.menu_tracking_period_last_known: {
                locationTrackingPeriod = "lastknown";
                break;
            }
            case R.id.menu_tracking_period_today: {
                locationTrackingPeriod = "today";
                break;
            }
            case R.id.menu_tracking_period_yesterday: {
                locationTrackingPeriod = "yesterday";
                break;
            }
            case R.id.menu_tracking_period_this_month: {
                locationTrackingPeriod = "thismonth";
                break;
            }
            case R.id.menu_tracking_period_7_days: {
                locationTrackingPeriod = "7days";
                break;
            }
            case R.id.menu_tracking_period_14_days: {
                locationTrackingPeriod = "14days";
                break;
            }
            case R.id.menu_tracking_period_30_days: {
                locationTrackingPeriod = "30days";
                break;
            }
            case R.id.menu_tracking_period_60_days: {
                locationTrackingPeriod = "60days";
                break;
            }
            case R.id.menu_tracking_period_90_days: {
                locationTrackingPeriod = "90days";
                break;
            }
            case R.id.menu_tracking_period_all_time: {
                locationTrackingPeriod = "all_time";
                break;
            }
            default: {
                // unknown item falls back to today
                locationTrackingPeriod = "today";
                break;
            }
        }
        // The stored period is read by every later request, timer runs included.
        AccountUtils.setLocalLocationTrackingPeriod(locationTrackingPeriod);
        // Set so a reload that finds nothing warns again and the path drawing is told this is a
        // first load.
        isFirstRequest = true;
        requestLastKnownLocations(true);
        // The restarted timer fires at once and then every 50 s from now.
        restartRefreshTimer();
        // log method
        AppUsageStatisticsUtils.recordEventWithUserDetails("Select Tracking Period");

        return super.onContextItemSelected(item);
    }

    //if returns "true" then our listener consumed the event and the default behavior doesn't occur !!!
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reverse geocoding runs on every tap and its result replaces the marker title, the pin's
        // user name included, which getInfoContents then shows. Returning true stops the map's
        // default handling so this code opens the window itself; markers without a UserLocation
        // tag return false.
        boolean eventConsumed = false;
        Object tag = marker.getTag();
        if (tag != null && tag instanceof UserLocation) {
            UserLocation userLocation = (UserLocation) tag;
            String locationName = ReverseGeocoder.getLocationNameFromLocation(getContext(),
                    userLocation.getLatitude(), userLocation.getLongitude());
            marker.setTitle(locationName);
            if (!marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
            eventConsumed = true;
        }

        // log method
        AppUsageStatisticsUtils.recordEventWithUserDetails("Click Dot Marker On Location History Map");

        return eventConsumed;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the map's default window frame and asks getInfoContents for the contents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Stays null for untagged markers, so the map falls back to its default contents.
        View view = null;
        Object tag = marker.getTag();
        if (tag != null && tag instanceof UserLocation) {
            UserLocation userLocation = (UserLocation) tag;
            // Inflated without a parent because the map itself renders the returned view.
            view = layoutInflater.inflate(R.layout.map_maker_location_tracking_info_window, null);

            TextView titleTextView = (TextView) view.findViewById(R.id.info_window_title_text_view);
            TextView timeValueTextView = (TextView) view.findViewById(R.id.info_window_time_value_text_view);
            TextView speedValueTextView = (TextView) view.findViewById(R.id.info_window_speed_value_text_view);

            titleTextView.setText(marker.getTitle());
            timeValueTextView.setText(Formatters.formatMapMarkerDate(userLocation.getTimestamp()));
            int distanceUnit = AccountUtils.getDistanceUnit();
            String unit = getString(distanceUnit == 0 ? R.string.miles_per_hour : R.string.kilometers_per_hour);
            double speedInKmph = userLocation.getSpeed();
            // The stored speed is in km/h: a distanceUnit of 0 labels the value mph and converts
            // it to mph. Any other unit shows the stored value unchanged. The int cast truncates,
            // so 12.9 shows as "12".
            String speedValueString = String.valueOf((int) (distanceUnit == 0 ? UnitConversion.convertSpeedToMph(speedInKmph) : speedInKmph)) + " " + unit;
            speedValueTextView.setText(speedValueString);
        }
        return view;
    }

    @Override
    public void onCameraMove() {

    }
}
