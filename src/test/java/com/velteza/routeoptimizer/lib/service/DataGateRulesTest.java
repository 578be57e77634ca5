/*
 * Hands each piece of work to WorkService the way the app does and checks the reply it broadcasts,
 * plus side effects in the backend store, the image directory and DBAdapter. Every request goes
 * through run. It registers a local receiver for the work's action, starts the service through
 * AndroidHost, drains the main looper and returns the caught reply. signInOwner is run with
 * authentication work, and the other tests reuse it to open a session or check an offline reply.
 */
package com.velteza.routeoptimizer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse.Statuses;
import com.velteza.routeoptimizer.lib.service.work.GenericWork;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.host.AndroidHost;

/**
 * What a reply becomes, each work handed to WorkService as BaseActivity.doWork hands it: no
 * network, a status outside 2xx, and a refused add of stops, which leaves the stored stops alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DataGateRulesTest {

    /**
     * The same application context serves the broadcasts, the service intent and DBAdapter.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineWorkAnswersNoInternetWithoutCallingTheServer() {
        // Going offline first means the authentication work never gets a session; an empty session
        // store shows the server was not reached.
        AndroidHost.setOnline(false);

        assertEquals(Statuses.NO_INET, signInOwner().getStatus());
        assertTrue(AppFlow.backend().store().sessions.isEmpty());
    }

    @Test
    public void replyOutside2xxIsAServerErrorAndSavesNoImage() {
        Note note = new Note();
        // The test expects the backend to answer this path outside 2xx.
        note.setUploadUrl(AppFlow.backend().baseUrl() + "uploads/404.jpg");

        AbstractServerResponse reply = run(Work.WORK_DOWNLOAD_IMAGE, note);

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("Server error", reply.getMessage());
        // No file named after the URL's last segment may appear in the captured-image directory.
        assertFalse(new File(BitmapUtils.getCapturedImagePath(), "404.jpg").exists());
    }

    @Test
    public void aRefusedAddLeavesTheStoredStops() {
        // A session is opened first, so the refusal checked below is the server's answer about the
        // route.
        signInOwner();
        Route route = new Route();
        route.setRouteId("no-such-route");
        // A route whose id the server does not know becomes current and is saved to the local
        // store before the add.
        DataProvider.getInstance().setCurrentRoute(route);
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(app));
        // This one local stop is the count the final assertion expects to survive the refused add.
        DataProvider.getInstance().getCurrentRoute().addAddressToRoute(new Address("100 Main St", 39.8017, -89.6437));
        OptimizeAddressRequestData add = new OptimizeAddressRequestData();
        // The stop sent to the server is a different address; after the refusal the stored count
        // stays 1, not 2.
        add.getAddresses().add(new Address("77 Lake Rd", 39.8202, -89.6122));

        AbstractServerResponse reply = run(Work.WORK_ADD_ADDRESS, add);

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("Route not found", reply.getMessage());
        assertEquals(1, DBAdapter.getInstance(app).getCurrentRoute().getAddresses().size());
    }

    private AbstractServerResponse signInOwner() {
        // Called only for its effect; the returned backend is not used here.
        AppFlow.backend();
        AuthenticationRequestData credentials = new AuthenticationRequestData();
        credentials.setEmail(AppFlow.OWNER_EMAIL);
        credentials.setPassword(AppFlow.OWNER_PASSWORD);
        return run(Work.WORK_AUTHENTICATION, credentials);
    }

    /** Hands the work to WorkService and returns the reply it broadcasts for it. */
    private AbstractServerResponse run(int workId, AbstractRequestData data) {
        // The work id picks the operation; work.getAction() names both the service intent and the
        // reply broadcast.
        Work work = new GenericWork(workId);
        work.setData(data);
        // A one-element array lets the anonymous receiver hand its reply out of the callback.
        final AbstractServerResponse[] reply = new AbstractServerResponse[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply travels as a Serializable extra under the same DATA key the request
                // used; a later broadcast would overwrite an earlier one.
                reply[0] = (AbstractServerResponse) intent.getSerializableExtra(WorkService.DATA);
            }
        };
        // The receiver is registered before the service starts, so a reply sent during the start
        // is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(work.getAction()));
        AndroidHost.runService(WorkService.class, new Intent(app, WorkService.class)
                .putExtra(WorkService.DATA, work).setAction(work.getAction()));
        // Local broadcasts are delivered on the main looper, so it is drained before
        // unregistering, or the array stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering keeps a later run's broadcast from reaching this receiver.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Null if the service broadcast nothing for this action.
        return reply[0];
    }
}
