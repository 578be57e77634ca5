package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.ui.fragments.StopsSession.LAKE_RD;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.MAIN_ST;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.OAK_AVE;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Recent addresses go back onto the current route.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsFragmentTest {

    private StopsSession session;

    @Before
    public void startApp() throws Exception {
        session = new StopsSession();
    }

    @After
    public void stopApp() throws Exception {
        session.stop();
    }

    @Test
    public void aRecentAddressIsAddedToTheRoute() throws Exception {
        session.signInWithLocalRoute(MAIN_ST, LAKE_RD);
        // An address added to an earlier route is among the recents.
        DBAdapter.getInstance(session.main).addToRecents(session.address(OAK_AVE));

        session.open(7);
        ListView recents = session.main.findViewById(R.id.listRecents);
        recents.performItemClick(recents.getChildAt(0), 0, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        pump();

        List<Address> stops = DataProvider.getInstance().getCurrentRoute().getAddresses();
        assertEquals(3, stops.size());
        assertEquals(OAK_AVE, stops.get(2).getName());
        assertEquals(session.main.getString(R.string.ksMsgAddedToCurrentRoute, OAK_AVE), ShadowToast.getTextOfLatestToast());
        // Stored with the route, not only on screen.
        assertEquals(3, DBAdapter.getInstance(session.main).getCurrentRoute().getAddresses().size());
    }
}
