package com.velteza.routeoptimizer.ui.fragments;

import static com.velteza.routeoptimizer.ui.fragments.StopsSession.LAKE_RD;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.MAIN_ST;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.OAK_AVE;
import static com.velteza.routeoptimizer.ui.fragments.StopsSession.pump;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velteza.routeoptimizer.adapters.MarkerInfoAdapter;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The route map: a pin per stop, and an address found by a long press added to the route.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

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
    public void theMapHoldsOneMarkerPerStopAtItsPosition() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD, OAK_AVE);

        session.open(3);

        List<Marker> pins = stopPins();
        List<Address> stops = DataProvider.getInstance().getCurrentRoute().getAddresses();
        assertEquals(3, pins.size());
        for (int i = 0; i < stops.size(); i++) {
            assertEquals(stops.get(i).getName(), pins.get(i).getTitle());
            assertEquals(stops.get(i).getLatitude(), pins.get(i).getPosition().latitude, 1e-9);
            assertEquals(stops.get(i).getLongtitude(), pins.get(i).getPosition().longitude, 1e-9);
        }
    }

    @Test
    @Config(shadows = ReverseGeocoderShadow.class)
    public void anAddressFoundByALongPressIsAddedToTheRoute() throws Exception {
        session.signInWithPlannedRoute(MAIN_ST, LAKE_RD);
        session.open(3);
        MapFragment map = session.screen();

        map.googleMap.longClickMap(new LatLng(39.8202, -89.6122));
        pump();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();

        assertEquals(3, session.serverRoute().stops.size());
        assertEquals(ReverseGeocoderShadow.FOUND_ADDRESS, session.serverRoute().stops.get(2).address);
        assertEquals(3, DataProvider.getInstance().getCurrentRoute().getAddresses().size());
        assertEquals(3, stopPins().size());
    }

    /** The stops' pins: their snippet is the stop's index (other markers are geofences). */
    private List<Marker> stopPins() {
        MapFragment map = session.screen();
        List<Marker> pins = new ArrayList<>();
        for (Marker marker : map.googleMap.getMarkers()) {
            if (!MarkerInfoAdapter.SINGLE_MARKER_TYPE.equals(marker.getSnippet())) {
                pins.add(marker);
            }
        }
        return pins;
    }
}
