package com.velteza.routeoptimizer.services.current_location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velteza.routeoptimizer.services.TrackingHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.backend.Store;

/**
 * Location tracking from sign-in: the main screen starts SendCurrentLocationService, each alarm
 * queues the device's fix and sends the first queued one (work 9) to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCurrentLocationServiceTest {

    private static final long DRIVER = 1003;

    private TrackingHost host;

    @Before
    public void signInDriverOnRoute() throws Exception {
        host = new TrackingHost();
        host.signInDriverOnRoute();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aFixReachesTheBackendAsTheMembersLastPosition() {
        host.fix(39.7950, -89.6500, 1_000_000);
        host.trackingPeriod();

        List<Store.Position> positions = host.positions(DRIVER);
        Store.Position last = positions.get(positions.size() - 1);
        assertEquals(39.7950, last.lat, 1e-6);
        assertEquals(-89.6500, last.lng, 1e-6);
        assertEquals(TrackingHost.ROUTE, last.routeId);
    }

    @Test
    public void fixesTakenOfflineAreSentInOrderOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        int before = host.positions(DRIVER).size();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        double[] lats = {39.7900, 39.7950, 39.8000};
        for (int i = 0; i < lats.length; i++) {
            host.fix(lats[i], -89.6500, 1_000_000 + i * 100_000);
            host.trackingPeriod();
        }
        assertEquals(before, host.positions(DRIVER).size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (int i = 0; i < lats.length; i++) {
            host.trackingPeriod();
        }

        List<Store.Position> positions = host.positions(DRIVER);
        assertEquals(before + 3, positions.size());
        for (int i = 0; i < lats.length; i++) {
            assertEquals(lats[i], positions.get(before + i).lat, 1e-6);
        }
    }
}
