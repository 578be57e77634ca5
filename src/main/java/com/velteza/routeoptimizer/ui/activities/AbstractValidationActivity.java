/*
 * Base for activities that check the user's account on start and then open the main tab screen.
 * sendValidationRequest runs account validation for a logged-in user and device-license
 * verification otherwise. onOkHandler receives each finished work item and either moves on or
 * chains further work. When route loading finishes, it fetches the stored current route's details
 * from the server, keeps the local optimization state, and saves the route and its path points.
 * Only then does it call goToNextScreen. Both Settings stores are created in onCreate, so they are
 * null before it runs.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.Settings;

/**
 * Abstract class for activities that validate the user
 *
 */
public abstract class AbstractValidationActivity extends BaseActivity {

	// CLASS TAG
	protected static final String TAG = AbstractValidationActivity.class.getSimpleName();

	/**
	 * Static, so one value is shared by every instance and outlives activity recreation within the
	 * process.
	 */
	protected static boolean isPurchaseStatusWasChecked = false;

	// SETTINGS
	protected Settings settings;
	protected Settings settingsPref;

	/**
	 * On create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two separate named stores: account data such as device_id goes here, while user
		// preferences go to settingsPref.
		settings = new Settings(this, "settingsUserAccount");
		settingsPref = new Settings(this, "settingsUserPreferences");
	}

	/**
	 * Starts validation
	 */
    public void sendValidationRequest(boolean showProgress) {
		if (AccountUtils.isLoggedIn()) {
			doWork(Work.WORK_VALIDATION, showProgress);
		} else {
			doWork(Work.WORK_VERIFY_DEVICE_LICENSE, showProgress);
		}
	}

	/**
	 * Used for start the next screen
	 */
	protected void goToNextScreen(){
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	@Override
	public void onOkHandler(ServerResponse response) {

        // Validation and license verification end the same way, by opening the next screen. Only
        // validation also warns with a long toast when the account is not activated, and even then
        // the user still proceeds.
        if (response.getWorkID() == Work.WORK_VALIDATION || response.getWorkID() == Work.WORK_VERIFY_DEVICE_LICENSE) /*onVALIDATION*/ {
            MyLog.info(TAG, "WORK_VALIDATION finished");
            if (response.getWorkID() == Work.WORK_VALIDATION) {
                if (!AccountUtils.isUserActivated()) {
                    Toast.makeText(this, R.string.account_not_activated,
                            Toast.LENGTH_LONG).show();
                }
            }
            goToNextScreen();
        } else /*onGETROUTE*/if (response.getWorkID() == Work.WORK_GET_MY_ROUTES) {
            AccountUtils.setUserGetMyRoutes(true);
            MyLog.info(TAG, "WORK_GET_MY_ROUTES reading current route");
            final DBAdapter dbAdapter = DBAdapter.getInstance(RouteForMeApplication
                    .getInstance());
            // The fetched routes are read back from the local database. Without a server route id
            // there is nothing to fetch, so the flow goes straight to the next screen.
            Route currentRoute = dbAdapter.getCurrentRoute();
            MyLog.info(TAG, "WORK_GET_MY_ROUTES finished");
            if (currentRoute != null && currentRoute.getRouteId() != null) {
                MyLog.info(TAG, "WORK_GET_ROUTE_INFO started");
                getRouteInfo(currentRoute);
            } else {
                goToNextScreen();
            }
        } else  if (response.getWorkID() == Work.WORK_GET_ROUTE_INFO){
            MyLog.info(TAG, "WORK_GET_ROUTE_INFO saving response");
            final FindRouteByIdResponseData data = (FindRouteByIdResponseData) response.getData();
            Route oldRoute = DBAdapter.getInstance(this).getCurrentRoute();
            Route newRoute = data.getRoute();
            // Fresh server data lacks the locally held optimization flag and problem id, so they
            // are copied from the stored current route. With no stored route they default to false
            // and an empty id.
            newRoute.setOptimization(oldRoute == null ? false : oldRoute.isOptimized());
            newRoute.setProblemID(oldRoute == null ? "" : oldRoute.getProblemID());
            // addOrUpdateRoute returns the route's table id, and the path points are saved under
            // it, so the route row must be written first.
            long tableId = DBAdapter.getInstance(this).addOrUpdateRoute(newRoute);
            DBAdapter.getInstance(this).addPointsWithTransactions(tableId, this, newRoute.getRoutePath().getLatLngPoints());
            MyLog.info(TAG, "WORK_GET_ROUTE_INFO finished");
            goToNextScreen();
		}

	}

    @Override
    public void onErrorHandler(AbstractServerResponse response){
        super.onErrorHandler(response);
    }

    /**
     * Get information about route by route's ID
     * @param route
     */
    private void getRouteInfo(final Route route){
        final GetRouteByIdRequestData requestData = new GetRouteByIdRequestData();
        requestData.setRouteID(route.getRouteId());
        requestData.setTravelMode(0);
        // Travel mode is fixed at 0; the progress indicator is shown only when this runs as a
        // LoginActivity.
        doWork(Work.WORK_GET_ROUTE_INFO, requestData, this instanceof LoginActivity);
    }

    protected void saveDeviceId(){
        // Reads the platform's ANDROID_ID and stores it under device_id in the account store, so
        // settings must already have been created by onCreate.
        final String deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        settings.putString("device_id", deviceId);
    }
}
