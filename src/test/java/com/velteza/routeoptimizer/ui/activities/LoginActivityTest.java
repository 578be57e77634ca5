/*
 * Covers sign-in, failed sign-in and continuing as a guest. AppFlow opens and submits the sign-in
 * screen, and AndroidHost.follow returns the screen that comes up. The outcome is read back
 * through AccountUtils, the saved account settings, the latest toast or dialog, and the main
 * screen's action bar.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.AndroidHost;

/**
 * Sign in and continue as guest, from the sign-in screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInOpensTheMainScreenWithTheSessionKept() {
        MainTabActivity main = AppFlow.signInOwner();

        assertTrue(AccountUtils.isLoggedIn());
        // A sign-in with the owner's e-mail gives the primary account member type.
        assertEquals("PRIMARY_ACCOUNT", AccountUtils.getMemberType());
        Settings account = new Settings(RuntimeEnvironment.getApplication(), "settingsUserAccount");
        // The e-mail is kept in the settingsUserAccount preferences under device_email; the ""
        // default makes the check fail if nothing was saved.
        assertEquals(AppFlow.OWNER_EMAIL, account.getString("device_email", ""));
        assertEquals("Team Map", main.getActionBar().getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        LoginActivity login = AppFlow.openSignIn();

        // submitSignIn returns the screen showing afterwards; getting the same login instance back
        // means nothing new opened.
        Activity screen = AppFlow.submitSignIn(login, AppFlow.OWNER_EMAIL, "not-the-password");

        assertSame(login, screen);
        // The toast shows the error text the server sent back.
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void emptyPasswordIsRefusedWithoutAsking() {
        LoginActivity login = AppFlow.openSignIn();

        Activity screen = AppFlow.submitSignIn(login, AppFlow.OWNER_EMAIL, "");

        assertSame(login, screen);
        assertEquals(login.getString(R.string.error_password_empty), ShadowToast.getTextOfLatestToast());
        // No service was started, so the empty password was turned away on the device before any
        // sign-in request was made.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void guestContinuesToTheMainScreenWithoutASession() {
        LoginActivity login = AppFlow.openSignIn();

        login.findViewById(R.id.login_activity_continue).performClick();
        // Continuing as a guest first asks for confirmation; the positive button accepts it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = AndroidHost.follow();

        assertTrue(screen instanceof MainTabActivity);
        // The main screen opens, but no session is created.
        assertFalse(AccountUtils.isLoggedIn());
        // A new device has the stand-in's whole guest allowance of 10 routes a month.
        assertEquals("Routes left this month: 10", screen.getActionBar().getSubtitle().toString());
    }
}
