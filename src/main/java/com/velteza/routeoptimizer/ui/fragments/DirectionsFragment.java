/*
 * Shows turn-by-turn directions for the current route held by DataProvider, with total distance
 * and travel time, and lets the user switch between driving and walking and between miles and
 * kilometres. onResume syncs the two toggles with the saved settings, then calls reloadDirections,
 * which rebuilds the list from the cached route. When the route has an id but no directions for
 * the selected mode, reloadDirections asks the server through the parent activity. The reply
 * arrives in onOkResponseResult, which stores it in the current route and reloads again. The
 * isSending flag and the progress dialog are state shared by the request and both response
 * callbacks.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.DirectionsAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;

public class DirectionsFragment extends MainFragment {

    /**
     * Uses the runtime class name and hides MainFragment's static TAG for this class's log lines.
     */
    private final String TAG = getClass().getSimpleName();
    private ListView listView;
    private ToggleButton travelSwitcher;
    private ToggleButton milesSwitcher;
    /**
     * Preferences store holding the travel mode under keySettingsTravelMode (1 walking, any other
     * value driving) and the distance unit under keySettingsDisntnceUnit, where the listeners
     * write 0 for miles and 1 for kilometres.
     */
    private Settings settings;
    /**
     * Same activity as mParentActivity, cast once here. It is used to register this fragment for
     * server replies and to start work.
     */
    private BaseActivity mActivity;
    private TextView planRouteMessage;
    /**
     * True while a route-by-id request is outstanding. It is set in sendGetRouteByIdRequest and
     * cleared by either response callback, so at most one such request is in flight.
     */
    private boolean isSending;
    private ProgressDialog progressDialog;
    private TextView totalDistance;
    private TextView totalTime;
    private TextView totalTimeTitle;
    private TextView totalDistanceTitle;
    private DirectionsAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        settings = new Settings(getActivity(), "settingsUserPreferences");
        mActivity = (BaseActivity) getActivity();

        final View v = inflater.inflate(R.layout.directions, container, false);
        initViews(v);
        trackScreen();

        return v;
    }

    @Override
    public void initViews(final View v) {
        getActivity().getActionBar().setTitle(R.string.ksTabDirections);

        listView = (ListView) v.findViewById(R.id.listDirections);
        planRouteMessage = (TextView) v.findViewById(R.id.textDirectionsEmpty);
        milesSwitcher = (ToggleButton) v.findViewById(R.id.directions_fragment_miles_switcher);
        travelSwitcher = (ToggleButton) v.findViewById(R.id.directions_fragment_travel_switcher);
        totalTime = (TextView) v.findViewById(R.id.directions_fragment_total_time);
        totalDistance = (TextView) v.findViewById(R.id.directions_fragment_total_distance);
        totalTimeTitle = (TextView) v.findViewById(R.id.directions_fragment_total_time_title);
        totalDistanceTitle = (TextView) v.findViewById(R.id.directions_fragment_total_distance_title);
    }

    /**
     * Only replies to the route-by-id work update the route, but the loading dialog is closed at
     * the end for any reply.
     */
    @Override
    public void onOkResponseResult(final ServerResponse response) {
        // work 6: get route by id
        if (response.getWorkID() == Work.WORK_GET_ROUTE_BY_ID) {
            MyLog.info(TAG, "Directions received from the server");
            // update current route
            FindRouteByIdResponseData findAddressResponseData = (FindRouteByIdResponseData) response.getData();
            // updateRoute must run before reloadDirections so the reload finds the new directions
            // and does not request them again.
            updateRoute(findAddressResponseData);

            // This is cleared after the reload so the reload does not repeat the same request, while
            // a later reload can send a new request if one is needed.
            reloadDirections();
            isSending = false;
        }
        // This also closes the dialog that the inner reload reopened when the server returned no
        // directions and sendGetRouteByIdRequest was reached while isSending was still true.
        dismissLoadingProgressDialog();
    }

    /**
     * Copies the server's route into the cached current route. Directions go into the walking or
     * driving slot chosen by the saved travel mode, and distance, savings and total travel time
     * are overwritten. The current route must be non-null here.
     */
    private void updateRoute(FindRouteByIdResponseData findAddressResponseData) {
        int travelMode = settings.getInt("keySettingsTravelMode", 0);

        Route serverDataRoute = findAddressResponseData.getRoute();
        Route curRoute = DataProvider.getInstance().getCurrentRoute();
        if (travelMode == 1) {
            // walking
            curRoute.setDirectionsWalking(serverDataRoute.getDirections(travelMode));
        } else {
            // driving
            curRoute.setDirectionsDriving(serverDataRoute.getDirections(travelMode));
        }
        curRoute.setDistance(serverDataRoute.getDistance());
        curRoute.setPathSavings(serverDataRoute.getPathSavings());
        curRoute.setTotalTravelTime(serverDataRoute.getTotalTravelTime());
    }

    @Override
    public void onErrorResponseResult(final AbstractServerResponse response) {
        // Shows the error toast from MainFragment, then clears isSending so a later reload may
        // retry the request.
        super.onErrorResponseResult(response);
        isSending = false;
        dismissLoadingProgressDialog();
    }

    /**
     * Sets the toggles from the saved settings: a checked travel switch means driving and a
     * checked miles switch means miles. The listeners are attached afterwards, so on the first
     * call these setChecked calls neither write settings nor trigger a reload.
     */
    private void onUpdateView() {
        final int travelMode = settings.getInt("keySettingsTravelMode", 0);
        if (travelMode == 1) {
            travelSwitcher.setChecked(false);
        } else {
            travelSwitcher.setChecked(true);
        }
        final int movementUnit = settings.getInt("keySettingsDisntnceUnit", 0);
        if (movementUnit == 0) {
            milesSwitcher.setChecked(true);
        } else {
            milesSwitcher.setChecked(false);
        }
        travelSwitcher.setOnCheckedChangeListener(new TravelModeChangeListener());
        milesSwitcher.setOnCheckedChangeListener(new DistanceUnitChangeListener());
    }

    /**
     * A route counts as optimized once it has a route id. Without one, every directions-related
     * view is removed from the layout with GONE.
     */
    private void checkForOptimization() {
        final Route currentRoute = DataProvider.getInstance().getCurrentRoute();
        boolean isOptimized = (currentRoute != null && currentRoute.getRouteId() != null);

        if (isOptimized) {
            listView.setVisibility(View.VISIBLE);
            travelSwitcher.setVisibility(View.VISIBLE);
            milesSwitcher.setVisibility(View.VISIBLE);
            totalTime.setVisibility(View.VISIBLE);
            totalDistance.setVisibility(View.VISIBLE);
            totalTimeTitle.setVisibility(View.VISIBLE);
            totalDistanceTitle.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            travelSwitcher.setVisibility(View.GONE);
            milesSwitcher.setVisibility(View.GONE);
            totalTime.setVisibility(View.GONE);
            totalDistance.setVisibility(View.GONE);
            totalTimeTitle.setVisibility(View.GONE);
            totalDistanceTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the screen from the cached current route for the saved travel mode and unit. It
     * requests directions from the server when the route is known but has none cached.
     */
    private void reloadDirections() {
        MyLog.info(TAG, "Reloading directions");
        checkForOptimization();

        final int travelMode = settings.getInt("keySettingsTravelMode", 0);
        final int movementUnit = settings.getInt("keySettingsDisntnceUnit", 0);
        boolean isKm = movementUnit == 1;
        Route route = DataProvider.getInstance().getCurrentRoute();
        ArrayList<Direction> directions = route != null ? route.getDirections(travelMode) : null;
        boolean hasAddress = false;
        if (directions != null) {
            MyLog.info(TAG, "Directions count: " + directions.size());
            //checking if at least one waypoint has an address
            for (int i = 0; i < directions.size(); ++i) {
                if (!directions.get(i).isTitle()) {
                    hasAddress = true;
                }
            }
            // If every entry is a title, the list is emptied and the not-available message is
            // shown further down. For example, three title rows and nothing else give an empty
            // adapter.
            if (hasAddress) {
                adapter = new DirectionsAdapter(getActivity(), directions, isKm);
            } else {
                adapter = new DirectionsAdapter(getActivity(), new ArrayList<Direction>(), isKm);
            }

            // Each reload that has directions wraps a new adapter in a fade-in animation, so the
            // rows animate again after every such reload.
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);
        }

        Calendar travelTime = Calendar.getInstance();
        travelTime.setTimeInMillis(route != null ? route.getTotalTravelTime() : 0);
        if (route != null && route.getRouteId() != null) {
            if (route.getDistance() > 0) {
                // Distance is treated as miles and scaled by 1.60934 for kilometres, so 12.5 miles
                // shows as 20.12 followed by the kilometres label. String.format uses the default
                // locale, so the decimal separator may be a comma.
                if (isKm) {
                    totalDistance.setText(String.format("%.2f", route.getDistance() * 1.60934) + " " +
                            getString(R.string.directions_fragment_kilometers));
                } else {
                    totalDistance.setText(String.format("%.2f", route.getDistance()) + " " +
                            getString(R.string.directions_fragment_miles));
                }
            } else {
                // A zero or negative distance shows a bare 0.00 with no unit label.
                totalDistance.setText("0.00");
            }
            // A zero or negative travel time is shown as unknown.
            if (route.getTotalTravelTime() <= 0) {
                totalTime.setText(R.string.directions_fragment_unknown);
            } else {
                totalTime.setText(AppUtils.formatTravelTime(getContext(), route.getTotalTravelTime()));
            }
        } else {
            totalDistance.setText(R.string.directions_fragment_unknown);
            totalTime.setText(R.string.directions_fragment_unknown);
        }
        // The empty-state message is hidden only when at least one non-title direction exists.
        // With null or empty directions, it keeps whatever text the view already holds.
        if (directions != null && directions.size() > 0) {
            if (hasAddress) {
                planRouteMessage.setVisibility(View.INVISIBLE);
            } else {
                planRouteMessage.setVisibility(View.VISIBLE);
                planRouteMessage.setText(R.string.directions_fragment_distance_not_available);
            }
        } else {
            planRouteMessage.setVisibility(View.VISIBLE);
        }
        // Requests directions only for a route with a non-empty id and none cached for the current
        // mode. sendGetRouteByIdRequest itself skips sending while isSending is true.
        if (route != null && route.getRouteId() != null && route.getRouteId().length() > 0 && (directions == null || directions.size() == 0)) {
            MyLog.info(TAG, "Requesting directions from the server");
            sendGetRouteByIdRequest();
        }
    }

    /**
     * Checked means miles (0) and unchecked means kilometres (1). The choice is saved before
     * reloading so that reloadDirections reads the new unit.
     */
    private final class DistanceUnitChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final int distanceUnit = (isChecked) ? 0 : 1;
            settings.putInt("keySettingsDisntnceUnit", distanceUnit);
            reloadDirections();
        }
    };

    /**
     * Checked means driving (0) and unchecked means walking (1). Saving first makes the reload
     * look up directions for the new mode and fetch them if that mode has none cached.
     */
    private final class TravelModeChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            MyLog.info(TAG, "Travel mode changed to " + (isChecked ? "driving" : "walking"));
            final int travelMode = (travelSwitcher.isChecked()) ? 0 : 1;
            settings.putInt("keySettingsTravelMode", travelMode);
            reloadDirections();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Toggles are synced before the reload so that sendGetRouteByIdRequest, which reads
        // travelSwitcher, sends the same mode that reloadDirections looked up.
        onUpdateView();
        reloadDirections();
    }

    private void sendGetRouteByIdRequest() {
        // The dialog is shown even when a request is already in flight, so it stays visible until
        // a response callback dismisses it.
        showLoadingProgressDialog();

        // Travel mode is read from the toggle rather than from settings. Both hold the same value
        // because the listener saves each change.
        final int travelMode = (travelSwitcher.isChecked()) ? 0 : 1;
        final Route route = DataProvider.getInstance().getCurrentRoute();
        planRouteMessage.setVisibility(View.GONE);

        // Registering this fragment as an observer routes the reply back to onOkResponseResult or
        // onErrorResponseResult.
        if ((!isSending)) {
            mActivity.registerFragmentObserver(this);
            GetRouteByIdRequestData getRouteByIdRequestData = new GetRouteByIdRequestData();
            getRouteByIdRequestData.setTravelMode(travelMode);
            // The caller in reloadDirections has already checked that the route and its id are
            // non-null.
            getRouteByIdRequestData.setRouteID(route.getRouteId());
            mActivity.doWork(Work.WORK_GET_ROUTE_BY_ID, getRouteByIdRequestData, false);
            isSending = true;
        }
    }

    /**
     * Does nothing once the activity is detached or finishing. Otherwise it replaces any open
     * dialog so only one is shown. The dialog is cancelable, and cancelling it leaves isSending
     * unchanged.
     */
    private void showLoadingProgressDialog() {
        if (mParentActivity == null || mParentActivity.isFinishing()) {
            return;
        }
        dismissLoadingProgressDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(this.getString(R.string.ksTtlPleaseWait));
        progressDialog.setMessage(this.getString(R.string.ksMsgLoadingDirections));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Uses the same activity guard as showLoadingProgressDialog, and does nothing when no dialog
     * exists or it is already closed.
     */
    private void dismissLoadingProgressDialog() {
        if (mParentActivity == null || mParentActivity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
