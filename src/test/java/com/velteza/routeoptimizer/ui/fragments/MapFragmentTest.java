/*
 * Opens the map screen of MainTabActivity and checks its markers against the current route in
 * DataProvider and the server route in the backend Store. stopPins reads the markers from the
 * fragment's googleMap and drops those whose snippet marks a geofence, so both tests count only
 * stop pins. The second test long-presses the map, confirms the dialog that follows, and expects
 * the new stop on the server, in the local route and on the map.
 */
package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.AppFlow.LAKE_RD;
import static com.velteza.routeoptimizer.AppFlow.MAIN_ST;
import static com.velteza.routeoptimizer.AppFlow.OAK_AVE;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_MAP;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.adapters.MarkerInfoAdapter;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.host.AndroidHost;

/**
 * The route map: a pin per stop, and an address found by a long press added to the route.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private MainTabActivity main;

    @Test
    public void theMapHoldsOneMarkerPerStopAtItsPosition() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD, OAK_AVE);

        AppFlow.openDrawerPosition(main, TAB_TYPE_MAP);

        List<Marker> pins = stopPins();
        List<Address> stops = DataProvider.getInstance().getCurrentRoute().getAddresses();
        assertEquals(3, pins.size());
        // Pins must follow the route's address order: the i-th pin carries the i-th address name
        // and position, to within 1e-9.
        for (int i = 0; i < stops.size(); i++) {
            assertEquals(stops.get(i).getName(), pins.get(i).getTitle());
            assertEquals(stops.get(i).getLatitude(), pins.get(i).getPosition().latitude, 1e-9);
            assertEquals(stops.get(i).getLongtitude(), pins.get(i).getPosition().longitude, 1e-9);
        }
    }

    @Test
    public void anAddressFoundByALongPressIsAddedToTheRoute() throws Exception {
        main = AppFlow.signInWithRoute(true, MAIN_ST, LAKE_RD);
        AppFlow.openDrawerPosition(main, TAB_TYPE_MAP);
        MapFragment map = (MapFragment) main.getFragment();

        // Long-pressing a point starts the address lookup; settling lets the confirm dialog
        // appear.
        map.googleMap.longClickMap(new LatLng(39.8202, -89.6122));
        AndroidHost.settle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button adds the found place as a third stop after Main St and Lake Rd.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.settle();

        assertEquals(3, AppFlow.serverRoute().stops.size());
        // The device's geocoder names the seeded place there.
        assertEquals("77 Lake Rd, Springfield, IL 62702", AppFlow.serverRoute().stops.get(2).address);
        assertEquals(3, DataProvider.getInstance().getCurrentRoute().getAddresses().size());
        assertEquals(3, stopPins().size());
    }

    /** The stops' pins: their snippet is the stop's index (other markers are geofences). */
    private List<Marker> stopPins() {
        // The fragment is fetched on each call, so the pins reflect the map after any settle.
        MapFragment map = (MapFragment) main.getFragment();
        List<Marker> pins = new ArrayList<>();
        for (Marker marker : map.googleMap.getMarkers()) {
            // Calling equals on the constant counts a marker with no snippet as a pin instead of
            // failing.
            if (!MarkerInfoAdapter.SINGLE_MARKER_TYPE.equals(marker.getSnippet())) {
                pins.add(marker);
            }
        }
        return pins;
    }
}
