package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.data.Address;

import java.util.ArrayList;

/**
 * Addresses added to (work 17) or removed from (work 19) the current route.
 */
public class OptimizeAddressRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private ArrayList<Address> addresses = new ArrayList<Address>();

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }
}
