package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.Address;

import java.util.List;

/**
 * Addresses found by geocoding, or the stops of a route returned after adding stops.
 */
public class FindAddressResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 3460787521634612082L;

    private List<Address> addresses;

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }
}
