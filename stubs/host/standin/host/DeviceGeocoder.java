package standin.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;
import standin.backend.Store;

/**
 * Stand-in for the device's geocoder (the host has no geocoding service; Robolectric's own finds
 * nothing): a point is the place of the running backend stand-in nearest to it, in the US when it
 * lies in the contiguous United States; nothing while no backend runs. The start command
 * (StartApp) and robolectric.properties, for the tests, give it to the app.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        BackendServer backend = BackendServer.running();
        if (backend == null) {
            return found;
        }
        Store.Place nearest = null;
        for (Store.Place place : backend.store().places) {
            if (nearest == null || Math.hypot(place.lat - latitude, place.lng - longitude)
                    < Math.hypot(nearest.lat - latitude, nearest.lng - longitude)) {
                nearest = place;
            }
        }
        Address address = new Address(Locale.US);
        address.setAddressLine(0, nearest.name());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryCode(latitude > 24 && latitude < 50 && longitude > -125 && longitude < -66 ? "US" : "CA");
        found.add(address);
        return found;
    }
}
