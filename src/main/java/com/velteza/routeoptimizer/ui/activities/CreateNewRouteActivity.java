package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.utils.AppGeneralDataUtil;
import com.velteza.routeoptimizer.utils.Settings;

/**
 * Starts a new, empty local route and makes it the current route. Its options are the default
 * route settings, its name the one typed here (none keeps the new-route title). Answers
 * RESULT_OK to MyRoutesFragment.REQUEST_CREATE_ROUTE.
 */
public class CreateNewRouteActivity extends BaseActivity implements View.OnClickListener {

    private EditText routeNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_route);
        configureActionBar(getString(R.string.title_new_route), false);
        routeNameEditText = (EditText) findViewById(R.id.create_new_route_name_edit_text);
        findViewById(R.id.create_new_route_button).setOnClickListener(this);
        trackScreen();
    }

    @Override
    public void onClick(View v) {
        Settings preferences = new Settings(this, Settings.SETTINGS_USER_PREFERENCES);
        Route route = new Route();
        String routeName = routeNameEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(routeName)) {
            route.setRouteName(routeName);
        }
        route.setRoundTrip(preferences.getBoolean(Settings.KEY_SETTINGS_ROUNTRIP, false));
        route.setLockLast(AppGeneralDataUtil.getLastStop());
        route.setOptimizationAsDisabled(
                !preferences.getBoolean(Settings.KEY_SETTINGS_OPTIMIZATION_ENABLED, true));
        route.setTravelMode(AppGeneralDataUtil.getTravelMode());
        route.setOptimize(AppGeneralDataUtil.getOptimizedFor());
        route.setAvoid(AppGeneralDataUtil.getAvoid());
        route.setDistanceUnit(AppGeneralDataUtil.getDistanceUnit());
        // Stored as the only current route, then reloaded from the DB with its table id.
        DataProvider.getInstance().setCurrentRoute(route);
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(this));
        setResult(RESULT_OK);
        finish();
    }
}
