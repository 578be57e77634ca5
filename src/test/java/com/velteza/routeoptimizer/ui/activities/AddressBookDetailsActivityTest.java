/*
 * Drives the address book screens in a Robolectric app that has signed in the owner. Each screen
 * is started from the main screen's intent, and AndroidHost.follow returns whatever activity comes
 * up next, so each step can check that the flow landed where it should. A contact is added through
 * the details flow: pick an address from the search, fill the alias and first name, then tap done.
 * Results are then checked in three places: the backend's stored contacts found by alias, the
 * local DBAdapter database, and the markers on the contacts map.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.ui.fragments.CustomMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.host.AndroidHost;

/**
 * The address book, opened by intent in the running app: a contact added by searching
 * its address (works 4, 22) is in the backend and on the contacts map, whose marker opens its
 * info screen; an existing contact edited from its view screen (23); the address search.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookDetailsActivityTest {

    /**
     * The main tab screen from sign-in; open starts every screen from it, and flows that finish
     * are asserted to return to it.
     */
    private MainTabActivity main;

    @Before
    public void signIn() {
        // Runs before each test, so every test starts signed in as the owner with a fresh main
        // screen.
        main = AppFlow.signInOwner();
    }

    @Test
    public void contactAddedBySearchIsInTheBackendAndOnTheMapWhoseMarkerShowsItsInfo() throws Exception {
        addContact("Elm St", "Elm office", "Eve");

        JsonObject added = backendContact("Elm office");
        assertEquals("301 Elm St, Springfield, IL 62702", added.get("address_1").getAsString());
        assertEquals("Eve", added.get("first_name").getAsString());
        // Doubles are compared with a tolerance of 1e-6 rather than exactly.
        assertEquals(39.812, added.get("cached_lat").getAsDouble(), 1e-6);

        AddressBookContactMapActivity mapScreen = (AddressBookContactMapActivity) open(AddressBookContactMapActivity.class, new Intent());
        Fragment mapFragment = mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // The GoogleMap belongs to a CustomMapFragment nested inside the screen's map fragment,
        // and is found in its child manager under the class's simple name as tag.
        GoogleMap map = map((CustomMapFragment) mapFragment.getChildFragmentManager()
                .findFragmentByTag(CustomMapFragment.class.getSimpleName()));
        // The contacts loader reads the database on a thread of its own, then hands the contacts
        // to the main thread.
        AppFlow.waitUntil(() -> !map.getMarkers().isEmpty());
        List<Marker> markers = map.getMarkers();
        // The single contact added above must give exactly one marker.
        assertEquals(1, markers.size());
        assertEquals(-89.63, markers.get(0).getPosition().longitude, 1e-6);

        map.clickMarker(markers.get(0));
        AndroidHost.settle();
        // The marker's info dialog is a child of the same map fragment, found by its tag once the
        // click has been settled.
        DialogFragment markerWindow = (DialogFragment) mapFragment.getChildFragmentManager().findFragmentByTag("MarkerInfoDialog");
        assertEquals("Elm office", text(markerWindow.getView().findViewById(R.id.address_book_contact_alias)));
        markerWindow.getView().findViewById(R.id.address_book_contact_info_button).performClick();
        AddressBookInfoActivity info = (AddressBookInfoActivity) AndroidHost.follow();
        assertEquals("Elm office", text(info.findViewById(R.id.address_book_info_alias)));
        assertEquals("301 Elm St, Springfield, IL 62702", text(info.findViewById(R.id.address_book_info_address_1)));
        assertEquals("Eve", text(info.findViewById(R.id.address_book_info_first_name)));
        // The info screen shows the latitude as text, so it is compared with a string, not a
        // double.
        assertEquals("39.812", text(info.findViewById(R.id.address_book_info_lat)));
    }

    @Test
    public void contactEditedFromItsViewScreenIsUpdatedInTheBackend() {
        addContact("Elm St", "Elm office", "Eve");
        // The first contact in the local list supplies two values: its table id opens the details
        // screen, and its id is later matched against the backend.
        AddressBookContact contact = DBAdapter.getInstance(main).getAddressBookContactList().get(0);

        // Passing the local table id as extrasAddressTableId opens the details screen on an
        // existing contact, so the alias field is already filled.
        AddressBookDetailsActivity details = (AddressBookDetailsActivity) open(AddressBookDetailsActivity.class,
                new Intent().putExtra("extrasAddressTableId", contact.getTableId()));
        assertEquals("Elm office", ((EditText) details.findViewById(R.id.address_book_alias_edit)).getText().toString());
        // Edit goes back to the map step, where pickAddress replaces the address before the alias
        // is changed.
        details.findViewById(R.id.address_book_info_edit).performClick();
        AndroidHost.settle();
        pickAddress(details, "Lake Rd");
        ((EditText) details.findViewById(R.id.address_book_alias_edit)).setText("Lake office");
        details.findViewById(R.id.address_book_info_done).performClick();
        assertEquals(main, AndroidHost.follow());

        JsonObject edited = backendContact("Lake office");
        // The backend's address_id matching the contact's id shows the contact was updated in
        // place rather than added as a second one.
        assertEquals(contact.getId(), edited.get("address_id").getAsLong());
        assertTrue(edited.get("address_1").getAsString().contains("Lake Rd"));
        // The local database row under the same table id must carry the new alias too.
        assertEquals("Lake office", DBAdapter.getInstance(main).getAddressBookContact(contact.getTableId()).getAlias());
    }

    @Test
    public void searchListsTheAddressesOfTheLastTextTyped() {
        AddressBookDetailsActivity details = (AddressBookDetailsActivity) open(AddressBookDetailsActivity.class, new Intent());
        SearchView search = (SearchView) details.findViewById(R.id.address_book_map_search_view);
        search.setQuery("Mai", false);
        // Two queries are typed back to back; only the addresses for the last text, "Main St 4",
        // may end up in the list.
        search.setQuery("Main St 4", false);
        AndroidHost.settle();

        ListView found = (ListView) details.findViewById(R.id.address_book_map_address_selector_list_view);
        assertEquals(1, found.getCount());
        assertEquals("415 Main St, Springfield, IL 62701", found.getItemAtPosition(0).toString());
    }

    // ------------------------------------------------------

    private void addContact(String search, String alias, String firstName) {
        // An intent without a table id opens the details screen for a new contact.
        AddressBookDetailsActivity details = (AddressBookDetailsActivity) open(AddressBookDetailsActivity.class, new Intent());
        pickAddress(details, search);
        ((EditText) details.findViewById(R.id.address_book_alias_edit)).setText(alias);
        ((EditText) details.findViewById(R.id.address_book_first_name_edit)).setText(firstName);
        details.findViewById(R.id.address_book_info_done).performClick();
        assertEquals(main, AndroidHost.follow());
    }

    /** Types the search on the map step, picks the first address found and taps Next. */
    private static void pickAddress(AddressBookDetailsActivity details, String search) {
        ((SearchView) details.findViewById(R.id.address_book_map_search_view)).setQuery(search, false);
        // Results must be listed before row 0 is clicked; performItemClick is given a null view
        // and id 0, so only the position is passed.
        AndroidHost.settle();
        ((ListView) details.findViewById(R.id.address_book_map_address_selector_list_view)).performItemClick(null, 0, 0);
        details.findViewById(R.id.address_book_map_next).performClick();
        AndroidHost.settle();
    }

    /**
     * setClass aims the intent at the requested screen, and follow returns the activity this start
     * brings up.
     */
    private Activity open(Class<? extends Activity> screen, Intent intent) {
        main.startActivity(intent.setClass(main, screen));
        return AndroidHost.follow();
    }

    /**
     * Scans every contact the backend stores and returns the first whose address_alias matches; if
     * none matches, the test fails with an AssertionError naming the alias.
     */
    private JsonObject backendContact(String alias) {
        for (JsonObject contact : AppFlow.backend().store().contacts.values()) {
            if (alias.equals(contact.get("address_alias").getAsString())) {
                return contact;
            }
        }
        throw new AssertionError("no contact " + alias);
    }

    private static GoogleMap map(CustomMapFragment mapFragment) {
        // The one-element array lets the anonymous callback hand back the map; map[0] stays null
        // unless onMapReady runs before getMapAsync returns.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    /**
     * Casts to TextView, so a view of another kind throws ClassCastException.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
