package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.data.Path;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.ui.fragments.ActivityStreamFragment;
import com.velteza.routeoptimizer.ui.fragments.purchase.PurchaseFragmentBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.backend.BackendServer;
import standin.host.AndroidHost;

/**
 * What the main screen does for the screens it hosts: the notification that opens the activity
 * feed, the upgrade offer when no routes are left, renaming the current route.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private BackendServer backend;
    private MainTabActivity main;

    @Before
    public void signIn() throws Exception {
        backend = AppFlow.startBackend();
        main = AppFlow.signInOwner();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void notificationOpensTheActivityFeed() {
        Intent notification = new Intent(main, MainTabActivity.class)
                .putExtra(MainTabActivity.INTENT_KEY_OPEN_ACTIVITY_STREAM, true);

        MainTabActivity opened = AndroidHost.launch(MainTabActivity.class, notification);

        assertTrue(opened.getFragment() instanceof ActivityStreamFragment);
    }

    @Test
    public void upgradeOfferLeadsToThePurchaseScreen() {
        main.showUpgradeDialog();
        AndroidHost.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertTrue(main.getFragment() instanceof PurchaseFragmentBase);
    }

    @Test
    public void renamedCurrentRouteIsRenamedHereAndOnTheServer() {
        Route route = new Route("2002", new ArrayList<Address>(), new Path(), new ArrayList<Direction>(),
                new ArrayList<Direction>(), 0.0);
        route.setRouteName("Office supplies");
        DBAdapter db = DBAdapter.getInstance(main);
        route.setTableId(db.addOrUpdateRoute(route));
        DataProvider.getInstance().setCurrentRoute(route);

        main.showRenameDialog(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Friday office run");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertEquals("Friday office run", db.getRouteById(route.getTableId()).getRouteName());
        assertEquals("Friday office run", backend.store().routes.get("2002").name);
    }
}
