/*
 * Tests of the registration form opened from the sign-in screen. @Before opens sign-in and taps
 * register; fillIn then follows to the form that click started and fills every field, and submit
 * presses the button and follows to whatever comes next. A good form must sign the member in with
 * the entered e-mail, open MainTabActivity and finish the sign-in screen. Unlike passwords must be
 * refused on the form itself without any service being started, and an e-mail the backend already
 * knows must show the server's own refusal text.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.host.AndroidHost;

/**
 * Registration from the sign-in screen: the form's checks, the server's answer, and on success
 * sign-in and the main screen with the sign-in screen closed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationNativeActivityTest {

    /**
     * Kept so a test can check that a good registration also finishes the sign-in screen.
     */
    private LoginActivity login;

    @Before
    public void openRegistration() {
        login = AppFlow.openSignIn();
        // Starts the registration form; fillIn picks it up with follow(), so fillIn must run once
        // per test before anything else starts an activity.
        login.findViewById(R.id.login_activity_register).performClick();
    }

    @Test
    public void registrationSignsInAndOpensTheMainScreen() {
        Activity screen = submit(fillIn("new.driver@example.com", "secret1", "secret1"));

        assertTrue(screen instanceof MainTabActivity);
        assertTrue(login.isFinishing());
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals("new.driver@example.com", AccountUtils.getMemberEmail());
    }

    @Test
    public void differentPasswordsAreRefusedWithoutAsking() {
        RegistrationNativeActivity form = fillIn("new.driver@example.com", "secret1", "secret2");

        // No new screen may open: follow() has to return the same form.
        assertSame(form, submit(form));
        assertEquals(form.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        // No service may be started, showing the check is made on the device before any request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void takenEmailShowsTheServersRefusal() {
        // OWNER_EMAIL is the address AppFlow signs in with elsewhere, so the backend already has
        // an account for it.
        RegistrationNativeActivity form = fillIn(AppFlow.OWNER_EMAIL, "secret1", "secret1");

        assertSame(form, submit(form));
        // The toast shows the backend's message text as it was sent.
        assertEquals("An account with this e-mail already exists", ShadowToast.getTextOfLatestToast());
    }

    private RegistrationNativeActivity fillIn(String email, String password, String confirmation) {
        RegistrationNativeActivity form = (RegistrationNativeActivity) AndroidHost.follow();
        ((EditText) form.findViewById(R.id.registration_native_first_name)).setText("Nina");
        ((EditText) form.findViewById(R.id.registration_native_last_name)).setText("New");
        ((EditText) form.findViewById(R.id.registration_native_email)).setText(email);
        ((EditText) form.findViewById(R.id.registration_native_password)).setText(password);
        ((EditText) form.findViewById(R.id.registration_native_password_confirm)).setText(confirmation);
        ((RadioButton) form.findViewById(R.id.radio_non_business_use)).setChecked(true);
        ((Spinner) form.findViewById(R.id.registration_native_industry)).setSelection(1);
        return form;
    }

    private Activity submit(RegistrationNativeActivity form) {
        form.findViewById(R.id.registration_native_submit).performClick();
        // Returns the activity started by the click, or the form itself when nothing new started,
        // as the refusal tests expect.
        return AndroidHost.follow();
    }
}
