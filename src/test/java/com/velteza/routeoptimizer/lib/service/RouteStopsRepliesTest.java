package com.velteza.routeoptimizer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Direction;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse.Statuses;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.backend.BackendServer;

/**
 * How the replies about a route's stops are read: a failed add leaves the stored stops alone, and
 * directions carry their distances in both units.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteStopsRepliesTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        Field dbInstance = DBAdapter.class.getDeclaredField("instance");
        dbInstance.setAccessible(true);
        dbInstance.set(null, null);
        backend = new BackendServer().start();
        WorkRunner.signIn("owner@example.com", "owner-pass");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aRefusedAddLeavesTheStoredStops() {
        Route route = new Route();
        route.setRouteId("no-such-route");
        DataProvider.getInstance().setCurrentRoute(route);
        DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(RuntimeEnvironment.getApplication()));
        DataProvider.getInstance().getCurrentRoute().addAddressToRoute(new Address("100 Main St", 39.8017, -89.6437));
        OptimizeAddressRequestData add = new OptimizeAddressRequestData();
        add.getAddresses().add(new Address("77 Lake Rd", 39.8202, -89.6122));

        AbstractServerResponse reply = WorkRunner.run(17, add);

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("Route not found", reply.getMessage());
        assertEquals(1, DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getCurrentRoute().getAddresses().size());
    }

    @Test
    public void directionsGiveKilometresAsMilesTimes1609() {
        GetRouteByIdRequestData request = new GetRouteByIdRequestData();
        request.setRouteID("2002");
        request.setTravelMode(0);

        ServerResponse reply = (ServerResponse) WorkRunner.run(13, request);

        Route route = ((FindRouteByIdResponseData) reply.getData()).getRoute();
        assertFalse(route.getDirections(0).isEmpty());
        for (Direction direction : route.getDirections(0)) {
            assertEquals(direction.getDistance(false) * 1.60934, direction.getDistance(true), 0.001);
        }
    }
}
