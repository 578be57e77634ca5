/*
 * Stores a two-stop Route through the DBAdapter singleton on the test application and reads it
 * back by the id addOrUpdateRoute returns. The route's fields and each stop's fields, taken by
 * position, must match what was set. The two stops differ in every checked field: id, times, alias
 * and visited flag. So a swapped row or column fails an assertion.
 */
package com.velteza.routeoptimizer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The local route store: a route saved with its stops comes back by its table id as it was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterRouteStoreTest {

    @Test
    public void savedRouteReadsBackByIdWithItsStops() {
        // The singleton is bound to the application context, so the database lives for the test's
        // process.
        DBAdapter dbAdapter = DBAdapter.getInstance(RuntimeEnvironment.getApplication());

        Address depot = new Address("Depot", 52.5200, 13.4050);
        depot.setAlias("Warehouse");
        // Ids 101 and 102 tell the two stops apart when they are read back.
        depot.setAddressID(101);
        depot.setTimeStart(1_700_000_000L);
        // Each stop's window is 600 apart (1_700_000_000 to 1_700_000_600), and the windows of the
        // two stops differ, so a swapped start and end shows.
        depot.setTimeEnd(1_700_000_600L);
        Address store = new Address("Store", 52.5300, 13.3800);
        store.setAddressID(102);
        store.setTimeStart(1_700_003_600L);
        store.setTimeEnd(1_700_004_200L);
        // Only the second stop is marked visited; the depot keeps the default, which must read
        // back false.
        store.setVisited(true);
        ArrayList<Address> stops = new ArrayList<>();
        stops.add(depot);
        stops.add(store);

        // The path, the two direction lists and the 0.0 are not checked; only ids, names, times
        // and stops are.
        Route route = new Route("ROUTE-1", stops, new Path(), new ArrayList<Direction>(),
                new ArrayList<Direction>(), 0.0);
        route.setRouteName("Morning run");
        route.setTimeStart(1_699_999_000L);
        route.setTimeEnd(1_700_005_000L);

        // The returned table id is both the lookup key and the value the read route must report as
        // its own.
        long tableId = dbAdapter.addOrUpdateRoute(route);
        Route read = dbAdapter.getRouteById(tableId);

        assertEquals("ROUTE-1", read.getRouteId());
        assertEquals("Morning run", read.getRouteName());
        assertEquals(tableId, read.getTableId());
        assertEquals(1_699_999_000L, read.getTimeStart());
        assertEquals(1_700_005_000L, read.getTimeEnd());

        // Stops come back in saved order: depot at 0, store at 1.
        List<Address> readStops = read.getAddresses();
        assertEquals(2, readStops.size());
        Address readDepot = readStops.get(0);
        assertEquals("Depot", readDepot.getName());
        assertEquals("Warehouse", readDepot.getAlias());
        // Coordinates are compared with a 1e-9 tolerance as doubles.
        assertEquals(52.5200, readDepot.getLatitude(), 1e-9);
        assertEquals(13.4050, readDepot.getLongtitude(), 1e-9);
        assertEquals(101, readDepot.getAddressID());
        assertEquals(1_700_000_000L, readDepot.getTimeStart());
        assertEquals(1_700_000_600L, readDepot.getTimeEnd());
        assertFalse(readDepot.isVisited());
        Address readStore = readStops.get(1);
        assertEquals("Store", readStore.getName());
        assertEquals(102, readStore.getAddressID());
        assertEquals(1_700_003_600L, readStore.getTimeStart());
        assertEquals(1_700_004_200L, readStore.getTimeEnd());
        assertTrue(readStore.isVisited());
    }
}
