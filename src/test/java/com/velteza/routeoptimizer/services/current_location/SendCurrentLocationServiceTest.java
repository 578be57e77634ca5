/*
 * Checks that fixes reported by the device reach the backend as the driver's positions, in order,
 * including fixes taken while offline. Each test sets a fix with AppFlow.locate, fires tracking
 * periods, and reads the backend's position list filtered to the driver's member id. The offline
 * test counts against a baseline, so positions sent during sign-in do not matter.
 */
package com.velteza.routeoptimizer.services.current_location;

import static org.junit.Assert.assertEquals;

import com.velteza.routeoptimizer.AppFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * Location tracking from sign-in: the main screen starts SendCurrentLocationService, each alarm
 * queues the device's fix and sends the first queued one (work 9) to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCurrentLocationServiceTest {

    /**
     * Member id used to pick the driver's positions from all members'.
     */
    private static final long DRIVER = 1003;

    @Before
    public void signInDriverOnRoute() {
        AppFlow.openDriversStops();
    }

    @Test
    public void aFixReachesTheBackendAsTheMembersLastPosition() {
        // The third argument is the fix's time; later fixes in the other test use larger values.
        AppFlow.locate(39.7950, -89.6500, 1_000_000);
        AppFlow.trackingPeriod();

        List<Store.Position> positions = positions();
        // The list is oldest first and may hold earlier positions, so the last one is this fix.
        Store.Position last = positions.get(positions.size() - 1);
        assertEquals(39.7950, last.lat, 1e-6);
        assertEquals(-89.6500, last.lng, 1e-6);
        // The position carries the id of the route the driver was signed in on.
        assertEquals("2001", last.routeId);
    }

    @Test
    public void fixesTakenOfflineAreSentInOrderOnceOnline() {
        // Baseline count, so positions already sent for the driver do not affect the checks.
        int before = positions().size();
        AndroidHost.setOnline(false);
        double[] lats = {39.7900, 39.7950, 39.8000};
        for (int i = 0; i < lats.length; i++) {
            // Fix times are 1_000_000, 1_100_000 and 1_200_000, one per period, with latitudes
            // rising.
            AppFlow.locate(lats[i], -89.6500, 1_000_000 + i * 100_000);
            AppFlow.trackingPeriod();
        }
        // Nothing reached the backend while offline; the three fixes wait in the queue.
        assertEquals(before, positions().size());

        AndroidHost.setOnline(true);
        // Each period sends only the head of the queue, so three periods send exactly the three
        // offline fixes. Any fixes queued meanwhile stay behind them, which gives before + 3.
        for (int i = 0; i < lats.length; i++) {
            AppFlow.trackingPeriod();
        }

        List<Store.Position> positions = positions();
        assertEquals(before + 3, positions.size());
        for (int i = 0; i < lats.length; i++) {
            // Compared by index from the baseline, this proves first-queued, first-sent.
            assertEquals(lats[i], positions.get(before + i).lat, 1e-6);
        }
    }

    /** The driver's positions the backend holds, oldest first. */
    private static List<Store.Position> positions() {
        List<Store.Position> out = new ArrayList<>();
        // Reads the store's list while holding the store's lock, copying only the driver's
        // entries.
        synchronized (AppFlow.backend().store()) {
            for (Store.Position p : AppFlow.backend().store().positions) {
                if (p.memberId == DRIVER) {
                    out.add(p);
                }
            }
        }
        return out;
    }
}
