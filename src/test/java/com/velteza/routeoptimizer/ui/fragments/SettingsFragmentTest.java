/*
 * Opens the settings screen from the drawer as the seeded owner before each test, then drives it
 * by clicking its views. One test checks that the unit and map-type choices are written where the
 * app reads them and that only the chosen option shows its check mark; the other checks that the
 * sign-out button leads to login and ends the session.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.AndroidHost;

/**
 * Settings from the drawer: the member's e-mail, preference changes kept for the app, and
 * signing out from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainTabActivity main;
    private View settings;

    @Before
    public void openSettings() {
        // Each test gets a freshly signed-in owner and a newly opened settings view.
        main = AppFlow.signInOwner();
        settings = AppFlow.openDrawerPosition(main, TAB_TYPE_SETTINGS).getView();
    }

    @Test
    public void chosenUnitAndMapTypeAreKeptAndChecked() {
        assertEquals(AppFlow.OWNER_EMAIL,
                ((TextView) settings.findViewById(R.id.settings_fragment_email)).getText().toString());

        settings.findViewById(R.id.settings_fragment_distance_unit_km_layout).performClick();

        // After choosing kilometres the stored distance unit reads 1, the km check is VISIBLE and
        // the miles check INVISIBLE, so the unchosen mark keeps its layout space instead of being
        // removed.
        assertEquals(1, AccountUtils.getDistanceUnit());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_fragment_distance_unit_km_check).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_fragment_distance_unit_mi_check).getVisibility());

        settings.findViewById(R.id.settings_fragment_satellite_map_type_layout).performClick();

        // Reads the preference file directly with a default of 0, so reading 1 shows the satellite
        // click actually wrote the value.
        assertEquals(1, new Settings(main, "settingsUserPreferences").getInt("KEY_SETTINGS_MAP_TYPE", 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_fragment_satellite_map_type_check).getVisibility());
    }

    @Test
    public void signOutButtonSignsOutWhenNothingIsPending() {
        settings.findViewById(R.id.settings_fragment_sign_out_button).performClick();

        // The activity reached after the click must be LoginActivity, and the account must no
        // longer report being signed in.
        assertTrue(AndroidHost.follow() instanceof LoginActivity);
        assertFalse(AccountUtils.isLoggedIn());
    }
}
