/*
 * Checks through Robolectric that picking an address from the recents drawer appends it to the
 * current route, both in memory and in the database. The route starts with two stops, a third
 * address is put into recents directly through DBAdapter, and the tap goes list row, then choice
 * dialog, then settle before the route is read.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.AppFlow.LAKE_RD;
import static com.velteza.routeoptimizer.AppFlow.MAIN_ST;
import static com.velteza.routeoptimizer.AppFlow.OAK_AVE;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.host.AndroidHost;

/**
 * Recent addresses go back onto the current route.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsFragmentTest {

    @Test
    public void aRecentAddressIsAddedToTheRoute() throws Exception {
        // The route starts with two stops, so a successful add makes three, with the new address
        // last at index 2.
        MainTabActivity main = AppFlow.signInWithRoute(false, MAIN_ST, LAKE_RD);
        // An address added to an earlier route is among the recents.
        DBAdapter.getInstance(main).addToRecents(AppFlow.place(OAK_AVE));

        AppFlow.openDrawerPosition(main, TAB_TYPE_RECENTS);
        ListView recents = main.findViewById(R.id.listRecents);
        // Taps the first row; the assertions below only hold if that row is the address just put
        // into recents.
        recents.performItemClick(recents.getChildAt(0), 0, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first option of the dialog the row tap opened; settle then lets the add finish
        // before the route is read.
        shadowOf(choice).clickOnItem(0);
        AndroidHost.settle();

        List<Address> stops = DataProvider.getInstance().getCurrentRoute().getAddresses();
        assertEquals(3, stops.size());
        assertEquals(OAK_AVE, stops.get(2).getName());
        assertEquals(main.getString(R.string.ksMsgAddedToCurrentRoute, OAK_AVE), ShadowToast.getTextOfLatestToast());
        // Stored with the route, not only on screen.
        assertEquals(3, DBAdapter.getInstance(main).getCurrentRoute().getAddresses().size());
    }
}
