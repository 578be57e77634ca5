/*
 * Turns coordinates into a short place name for display. populateTextViewWithGeoLocation runs
 * getLocationNameFromLocation in a background task, unless the server already supplied a name,
 * then sets the text and runs the callback on the UI thread. A lookup checks a static cache keyed
 * by the coordinates, asks the platform Geocoder for up to two results and formats the best one
 * with prettyPrintAddress. That formatting draws its parts from getAddressComponentList and drops
 * numeric-looking strings through isNumeric.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.LRUHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReverseGeocoder {

    /**
     * The Geocoder is asked for at most two candidates, and prettyPrintAddress chooses between
     * them.
     */
    private static final int MAX_NUMBER_OF_ADDRESSES = 2;
    private static final int LOCATION_CACHE_CAPACITY = 60;
    private static final String LAT_LONG_SEPARATOR = "_";
    static final String TAG = ReverseGeocoder.class.getSimpleName();

    /**
     * Static and shared by all callers. Keys are latitude + "_" + longitude in the doubles'
     * default text, so 40.5 and -73.25 give "40.5_-73.25", and only exactly equal coordinates find
     * a cached name.
     */
    private static LRUHashMap<String, String> sLocationChache = new LRUHashMap<>(LOCATION_CACHE_CAPACITY);

    /**
     * A non-null locationNameFromServer skips geocoding entirely. textView and runnable may each
     * be null, and runnable runs after the text is set.
     */
    public static void populateTextViewWithGeoLocation(final Context context, final double latitude, final double longitude,
                                                       final TextView textView, final String locationNameFromServer, final Runnable runnable) {
        AsyncTask<Void, Void, String> reverseGeocodingAsyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String locationName = locationNameFromServer;
                if (locationName == null) {
                    locationName = ReverseGeocoder.getLocationNameFromLocation(context, latitude, longitude);
                }
                return locationName;
            }

            @Override
            protected void onPostExecute(String result) {
                if (textView != null) {
                    textView.setText(result);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
        AsyncTaskInstrumentation.execute(reverseGeocodingAsyncTask);
    }

    /**
     * Always returns a string: the cached name, a freshly geocoded name, or the no_address_found
     * text when geocoding fails.
     */
    public static String getLocationNameFromLocation(Context context, double latitude, double longitude) {
        String someWhere = context.getString(R.string.no_address_found);
        String locationName = sLocationChache.get(latitude + LAT_LONG_SEPARATOR + longitude);
        if (locationName != null) {
            Log.i(TAG, "Reading location from cache: " + locationName);
            someWhere = locationName;
        } else {
            Geocoder geocoder = new Geocoder(context);
            try {
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, MAX_NUMBER_OF_ADDRESSES);
                locationName = prettyPrintAddress(context, addressList);
                Log.i(TAG, "Reverse geocoded location: " + locationName);
                // Only real names are cached, not the fallback text, so a lookup that failed is
                // retried on the next call.
                if (locationName != null && !locationName.equals(someWhere)) {
                    sLocationChache.put(latitude + LAT_LONG_SEPARATOR + longitude, locationName);
                    someWhere = locationName;
                }
            } catch (IOException e) {
                Log.e(TAG, "Reverse geocoding couldn't be performed: " + e.getMessage());
            }
        }
        return someWhere;
    }

    /**
     * Picks the first candidate whose feature name is not numeric-looking and differs from its
     * sub-thoroughfare and postal code; otherwise it takes the first candidate. It keeps at most
     * two of that candidate's components, then appends the country code unless the text so far
     * equals the code or the country name. For example, "Riverside Park", "Springfield" and code
     * "US" give "Riverside Park, Springfield, US". Null or empty input yields the no_address_found
     * text.
     */
    private static final String prettyPrintAddress(Context context, List<Address> addressList) {
        StringBuilder locationNameStringBuilder = new StringBuilder();
        Address bestAddress = null;
        if (addressList != null && !addressList.isEmpty()) {
            // first try to find address that has FeatureName but it is not a number
            for (Address address : addressList) {
                String featureName = address.getFeatureName();
                if (featureName != null && !isNumeric(featureName) && !featureName.equals(address.getSubThoroughfare())
                        && !featureName.equals(address.getSubThoroughfare()) && !featureName.equals(address.getPostalCode())) {
                    bestAddress = address;
                    break;
                }
            }
            // if not found, then take first element from list
            if (bestAddress == null) {
                bestAddress = addressList.get(0);
            }
            int componentCounter = 0;
            List<String> addressComponentList = getAddressComponentList(bestAddress);
            for (String addressComponent : addressComponentList) {
                if (addressComponent != null && !isNumeric(addressComponent)) {
                    if (componentCounter > 0) {
                        locationNameStringBuilder.append(", ");
                    }
                    locationNameStringBuilder.append(addressComponent);
                    componentCounter++;
                    // Stopping after the second component keeps the name short.
                    if (componentCounter > 1) {
                        break;
                    }
                }
            }
            String countryCode = bestAddress.getCountryCode();
            String countryName = bestAddress.getCountryName();
            // Skipped when the name so far is only the country, as a bare code or country name, so
            // the country is not repeated.
            if (countryCode != null && !countryCode.equals(locationNameStringBuilder.toString()) && !locationNameStringBuilder.toString().equals(countryName)) {
                if (locationNameStringBuilder.length() != 0) {
                    locationNameStringBuilder.append(", ");
                }
                locationNameStringBuilder.append(countryCode);
            }
        }
        if (locationNameStringBuilder.length() == 0) {
            locationNameStringBuilder.append(context.getString(R.string.no_address_found));
        }
        return locationNameStringBuilder.toString();
    }


    /**
     * Builds an ordered list without duplicates. It starts with the feature name, or the
     * sub-locality when the feature name was rejected, then adds the locality. The sub-admin area
     * is added only if the list is still empty. Admin area, locality, sub-locality and postal code
     * follow, and addAddressComponentToList drops any repeats.
     */
    private static List<String> getAddressComponentList(Address address) {
        List<String> addressComponentList = new ArrayList<>();
        addAddressComponentToList(address.getFeatureName(), addressComponentList);
        // only when FeatureName is empty
        if (addressComponentList.isEmpty()) {
            addAddressComponentToList(address.getSubLocality(), addressComponentList);
        }
        addAddressComponentToList(address.getLocality(), addressComponentList);
        if (addressComponentList.isEmpty()) {
            addAddressComponentToList(address.getSubAdminArea(), addressComponentList);
        }
        addAddressComponentToList(address.getAdminArea(), addressComponentList);
        addAddressComponentToList(address.getLocality(), addressComponentList);
        addAddressComponentToList(address.getSubLocality(), addressComponentList);
        addAddressComponentToList(address.getPostalCode(), addressComponentList);
        return addressComponentList;
    }

    private static void addAddressComponentToList(String addressComponent, List<String> addressComponentList) {
        // Null, numeric-looking and already present values are skipped, which is why the repeated
        // getters leave no duplicates.
        if (addressComponent != null && !isNumeric(addressComponent) && !addressComponentList.contains(addressComponent)) {
            addressComponentList.add(addressComponent);
        }
    }

    private static boolean isNumeric(String string) {
        // True for strings made only of digits and non-word characters, such as "42", "12-14", "12
        // 14" or "#5". House numbers and all-digit postal codes are therefore never used as names.
        return string != null && (string.matches("\\d+") || string.matches("[\\d\\W]+"));
    }
}
