package com.velteza.routeoptimizer.ui.fragments;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the map tests: every point is "77 Lake Rd" (the host has no geocoding
 * service; Robolectric's own geocoder finds nothing).
 */
@Implements(Geocoder.class)
public class ReverseGeocoderShadow {

    static final String FOUND_ADDRESS = "77 Lake Rd, Springfield, IL 62702";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, FOUND_ADDRESS);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
