/*
 * Tests of what the main screen does on behalf of the fragments it hosts: a launch intent carrying
 * the activity-stream extra must show the activity feed fragment, and the upgrade dialog's
 * positive button must swap in the purchase fragment. A fresh signed-in main screen comes from
 * @Before, and each check reads main.getFragment() after AndroidHost.settle() or launch() has let
 * the transaction finish.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.ui.fragments.ActivityStreamFragment;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.AndroidHost;

/**
 * What the main screen does for the screens it hosts: the notification that opens the activity
 * feed, and the upgrade offer when no routes are left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Set again by signIn() before every test, so no test sees the fragment another test left
     * behind.
     */
    private MainTabActivity main;

    @Before
    public void signIn() {
        main = AppFlow.signInOwner();
    }

    @Test
    public void notificationOpensTheActivityFeed() {
        Intent notification = new Intent(main, MainTabActivity.class)
                .putExtra(MainTabActivity.INTENT_KEY_OPEN_ACTIVITY_STREAM, true);

        // A new MainTabActivity instance is launched with the intent, as a notification tap would
        // do, and its first fragment is checked.
        MainTabActivity opened = AndroidHost.launch(MainTabActivity.class, notification);

        assertTrue(opened.getFragment() instanceof ActivityStreamFragment);
    }

    @Test
    public void upgradeOfferLeadsToThePurchaseScreen() {
        // The dialog is opened directly rather than by running out of routes; settle() lets it
        // show before the latest dialog is read.
        main.showUpgradeDialog();
        AndroidHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertTrue(main.getFragment() instanceof PurchaseFragmentBase);
    }
}
