package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * Geocoding query for work 4. The alias travels along so the caller can read it back.
 */
public class FindAddressRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String address;
    private String alias;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
