/*
 * Checks that a plan-gated upload on the free plan opens the upselling popup instead, and that its
 * Upgrade button leads to the purchase screen on its business tab. The path is the destinations
 * drawer, the add-destination activity, its upload tab and the local-address upload button; the
 * popup is read as the latest dialog and the next activity through follow().
 */
package com.velteza.routeoptimizer.views;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_DESTINATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.activities.AddDestinationActivity;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;
import com.velteza.routeoptimizer.ui.activities.PurchaseActivity;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.AndroidHost;

/**
 * The upselling popup a plan-gated action shows a member on the free plan, and its Upgrade button.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellingPopupTest {

    private MainTabActivity main;

    @Before
    public void signInAFreeMember() {
        // The same free member as in the upgrade-screen tests, so the upload is plan-gated.
        main = AppFlow.signIn("free@example.com", "free-pass");
    }

    @Test
    public void uploadingAddressesOnTheFreePlanOffersTheUpgradeScreenOnItsBusinessTab() {
        AppFlow.openDrawerPosition(main, TAB_TYPE_DESTINATIONS).getView().findViewById(R.id.buttonAddDestination).performClick();
        Activity addStops = AndroidHost.follow();
        assertTrue(addStops instanceof AddDestinationActivity);

        addStops.findViewById(R.id.upload_tab_relative_layout).performClick();
        // The upload tab is opened first; the upload button then shows the popup rather than
        // uploading.
        addStops.findViewById(R.id.upload_local_addresses_button_with_icon).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof UpsellingPopup);
        // The button names the plan the popup offers.
        assertEquals("UPGRADE TO INDEPENDENT PROFESSIONAL", text(popup, R.id.upselling_popup_upgrade_button_text_view));

        popup.findViewById(R.id.upselling_popup_upgrade_button_text_view).performClick();
        Activity upgrade = AndroidHost.follow();

        // The Upgrade click dismisses the popup as well as starting PurchaseActivity.
        assertFalse(popup.isShowing());
        assertTrue(upgrade instanceof PurchaseActivity);
        // The selected tab is read from a static field on PurchaseFragmentBase, shared by every
        // purchase fragment, and the business list must also be on screen.
        assertEquals(PurchaseFragmentBase.TAB_BUSINESS, PurchaseFragmentBase.currentTabId);
        assertTrue(upgrade.findViewById(R.id.business_plans_summary_recycler_view).isShown());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
