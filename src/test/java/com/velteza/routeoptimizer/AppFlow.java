package com.velteza.routeoptimizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;
import standin.host.AndroidHost;

/**
 * Shared steps of the tests that run the app from its screens against the backend stand-in:
 * start the backend, sign a seeded member in on the sign-in screen (works 2 and 1, as the app
 * sends them) to reach the main screen, and open a drawer position. AndroidHost does Android's
 * part (works, delayed tasks, started activities); AndroidHost.settle() after a click.
 */
public final class AppFlow {

    /** Seeded team owner (account type 27, primary account). */
    public static final String OWNER_EMAIL = "owner@example.com";
    public static final String OWNER_PASSWORD = "owner-pass";

    private AppFlow() {
    }

    /** The backend stand-in on its port; stop it after the test. */
    public static BackendServer startBackend() throws Exception {
        return new BackendServer().start();
    }

    /**
     * The sign-in screen, as the start opens it for a member who is not signed in; the member
     * will accept the app's permission prompts.
     */
    public static LoginActivity openSignIn() {
        AndroidHost.grantRequestedPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_STARTED_FROM, LoginActivity.EXTRA_STARTED_FROM_SPLASH);
        return AndroidHost.launch(LoginActivity.class, intent);
    }

    /** Types the e-mail and password on the sign-in screen and taps Sign In; returns the screen on top. */
    public static Activity submitSignIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_activity_email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_activity_password_edit)).setText(password);
        login.findViewById(R.id.login_activity_submit).performClick();
        return AndroidHost.follow();
    }

    /** Signs the member in on the sign-in screen and returns the main screen it opens. */
    public static MainTabActivity signIn(String email, String password) {
        Activity screen = submitSignIn(openSignIn(), email, password);
        assertTrue("sign-in did not open the main screen: " + screen, screen instanceof MainTabActivity);
        return (MainTabActivity) screen;
    }

    public static MainTabActivity signInOwner() {
        return signIn(OWNER_EMAIL, OWNER_PASSWORD);
    }

    /** Taps a drawer row (hidden ones too) and returns the screen shown. */
    public static MainFragment openDrawerPosition(MainTabActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        AndroidHost.settle();
        return main.getFragment();
    }
}
