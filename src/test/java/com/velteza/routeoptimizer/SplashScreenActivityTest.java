/*
 * Robolectric tests of the launcher screen. Each test launches SplashScreenActivity and follows to
 * whichever screen it ends on. The first test starts with no sign-in, the second with a stored
 * one, and the third with one whose password the backend no longer accepts.
 */
package com.velteza.routeoptimizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velteza.routeoptimizer.ui.activities.LoginActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.AndroidHost;

/**
 * The start: the launcher screen sends a fresh install to sign-in and a signed-in member, after
 * works 2, 60 and 1, to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void freshInstallStopsAtSignIn() {
        // beforeTest has cleared the app's static state, and nothing has signed in, so the
        // launcher finds no member.
        AndroidHost.launch(SplashScreenActivity.class);

        assertTrue(AndroidHost.follow() instanceof LoginActivity);
    }

    @Test
    public void signedInMemberIsSignedInAgainAndReachesTheMainScreen() {
        // Signing in through the real sign-in screen leaves the signed-in state the launcher then
        // uses.
        AppFlow.signInOwner();

        AndroidHost.launch(SplashScreenActivity.class);
        Activity screen = AndroidHost.follow();

        assertTrue(screen instanceof MainTabActivity);
        assertTrue(AccountUtils.isLoggedIn());
    }

    @Test
    public void refusedStoredPasswordLeadsToSignIn() {
        AppFlow.signInOwner();
        // Changing the backend's copy of member 1001's password makes the launcher's repeated
        // sign-in fail.
        AppFlow.backend().store().members.get(1001L).password = "changed-on-the-web";

        AndroidHost.launch(SplashScreenActivity.class);

        assertTrue(AndroidHost.follow() instanceof LoginActivity);
    }
}
