/*
 * Shows a screen whose one button records a usage event, then on a background thread wipes all
 * local database data, signs the account out and finishes the activity.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.views.button.ConfigurableButtonWithIcon;

public class ManageSpaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        setClearDataButtonClickListener();
    }

    private void setClearDataButtonClickListener(){
        ConfigurableButtonWithIcon configurableButtonWithIcon = (ConfigurableButtonWithIcon)findViewById(R.id.clear_data_and_sign_out_button);
        configurableButtonWithIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUsageStatisticsUtils.recordEvent("Clear User Data and Sign Out");
                startClearDataAsyncTask();
            }
        });
    }

    /**
     * resetAllData runs before AccountUtils.logOut; nothing reports back to the screen, and each
     * tap starts another task.
     */
    private void startClearDataAsyncTask(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DBAdapter.getInstance(ManageSpaceActivity.this)
                        .resetAllData();

                AccountUtils.logOut(ManageSpaceActivity.this);
                finish();
                return null;
            }
        }.execute();
    }
}
