package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velteza.routeoptimizer.R;

/**
 * The three filters of GeofenceDiagnosticsActivity (geofence events, locations received, log
 * time), kept in the default shared preferences.
 */
public class GeofenceDiagnosticsSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.geofence_diagnostics_settings);
    }
}
