/*
 * One test: with a queued visited mark as pending data, pressing clear-data-and-sign-out on
 * ManageSpaceActivity must empty the DBAdapter's pending data, sign the member out and finish the
 * screen. The precondition assertion guards against a passing result that comes from no data
 * having been queued at all.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.AndroidHost;

/**
 * Manage space (opened from the system's app settings): clearing the data empties the database
 * and signs the member out.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void clearingDataEmptiesTheDatabaseAndSignsOut() {
        MainTabActivity main = AppFlow.signInOwner();
        AppFlow.queueVisitedMark(main);
        DBAdapter db = DBAdapter.getInstance(main);
        // Without this check, an empty database after the click would prove nothing.
        assertTrue(db.isThereAnyPendingData());

        // ManageSpaceActivity is launched on its own, not from the main screen, as the system
        // settings would open it.
        ManageSpaceActivity manageSpace = AndroidHost.launch(ManageSpaceActivity.class);
        manageSpace.findViewById(R.id.clear_data_and_sign_out_button).performClick();
        AndroidHost.settle();

        // The same DBAdapter instance read earlier is asked again, so the check sees the data the
        // button cleared.
        assertFalse(db.isThereAnyPendingData());
        assertFalse(AccountUtils.isLoggedIn());
        assertTrue(manageSpace.isFinishing());
    }
}
