/*
 * Base class for fragments that talk to the server through BaseActivity. It holds the parent
 * activity between onAttach and onDetach, shows server errors and offline messages as toasts, and
 * dismisses the activity's progress indicator on pause. onStart and onStop report to the
 * application state monitor. Subclasses implement initViews and reuse helpers for sending the
 * current location to WorkService, screen tracking, toasts, a one-time location permission request
 * and opening the user map.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.lib.service.requestdata.SendCurrentLocationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.work.SendCurrentLocationRequestWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.ui.activities.BaseActivity;
import com.velteza.routeoptimizer.ui.activities.UserMapActivity;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.MyLog;

import java.util.Calendar;

@Instrumented
public abstract class MainFragment extends Fragment implements BaseActivity.FragmentObserver, TraceFieldInterface {

    protected static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Request code attached to the location permission request, so a result callback can tell it
     * apart.
     */
    protected static final int REQUEST_LOCAITON_PERMISSION = 12;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached. This is why dialog
     * helpers in subclasses check it first.
     */
    protected BaseActivity mParentActivity;
    /**
     * Kept per instance, so the permission prompt appears at most once for each fragment object,
     * even if the user declines it.
     */
    protected boolean wasLocationPermissionRequested = false;

    public abstract void initViews(View view);

    /**
     * Compares the reply's action string with the actions mapped for the two current-location
     * works, and shows a long toast only for other works.
     */
    @Override
    public void onErrorResponseResult(final AbstractServerResponse abstractServerResponse) {

        // works 9 and 14 report their errors silently
        if (!abstractServerResponse.getAction().equals(Work.workActionMap.get(Work.WORK_SEND_CURRENT_LOCATION))) {
            if (!abstractServerResponse.getAction().equals(Work.workActionMap.get(Work.WORK_SEND_CURRENT_LOCATION_DEFERRED))) {
                Toast.makeText(getActivity(), abstractServerResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNoInetResponseResult(final AbstractServerResponse response) {
        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (BaseActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the parent activity's progress indicator whenever this fragment pauses.
        // mParentActivity is non-null here because pause falls between attach and detach.
        mParentActivity.dismissProgress();
    }

    @Override
    public void onDetach() {
        mParentActivity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so the monitor counts each visible fragment like
        // a started activity.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Builds the location payload and starts WorkService directly with an intent instead of going
     * through BaseActivity.doWork. The current route must be non-null whenever a location is
     * given.
     */
    protected void sendCurrentLocationRequest(Location currentLocation) {
        if (currentLocation != null) {
            MyLog.info(TAG, "Mark as visited/departed - Sending current location ...");
            String routeID = DataProvider.getInstance().getCurrentRoute().getRouteId();

            SendCurrentLocationRequestData sendCurrentLocationRequestData = new SendCurrentLocationRequestData();

            sendCurrentLocationRequestData.setDevLat(currentLocation.getLatitude());
            sendCurrentLocationRequestData.setDevLon(currentLocation.getLongitude());
            sendCurrentLocationRequestData.setDevSpeed(currentLocation.getSpeed());
            // Course is always sent as 0.0, while speed comes from the Location fix.
            sendCurrentLocationRequestData.setDevCourse(0.0);
            Calendar calendar = Calendar.getInstance();
            sendCurrentLocationRequestData.setRouteID(routeID);
            sendCurrentLocationRequestData.setTimestamp(Formatters.getCurrentDateFormat(calendar.getTimeInMillis(), "yyyy-MM-dd'T'hh:mm:ss-a"));

            // Started from the application instance so the request does not depend on this
            // fragment's activity. The intent action is copied from the work object.
            Intent intent = new Intent(RouteForMeApplication.getInstance(), WorkService.class);
            Work work = new SendCurrentLocationRequestWork();
            work.setData(sendCurrentLocationRequestData);
            intent.putExtra("DATA", work);
            intent.setAction(work.getAction());
            RouteForMeApplication.getInstance().startService(intent);
        } else {
            // Without a location fix, the user sees a long toast and no request is sent.
            Toast.makeText(getActivity(), getString(R.string.error_no_location_found_mark_as_visited_departed), Toast.LENGTH_LONG).show();
        }
    }

    protected void trackScreen() {
        Tracker t = RouteForMeApplication.getInstance().getTracker(
                RouteForMeApplication.TrackerName.APP_TRACKER);
        // The screen name is the concrete subclass name, such as DirectionsFragment.
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void showToastMessage(int stringResourceId) {
        Toast.makeText(getContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    protected void requestLocationPermission() {
        if (!wasLocationPermissionRequested) {
            wasLocationPermissionRequested = true;
            // Fine and coarse location are requested together in one prompt.
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_LOCAITON_PERMISSION);
        }
    }

    protected void openUserMapActivity(User selectedUser) {
        Intent userMapActivityIntent = new Intent(getContext(), UserMapActivity.class);
        userMapActivityIntent.putExtra("INTENT_KEY_USER", selectedUser);
        startActivity(userMapActivityIntent);
    }
}
