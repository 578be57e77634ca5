/*
 * Carries one server id as a primitive long, so an unset id reads as 0 rather than null.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

public class AddressBookContactAddedResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1L;

    private long addressServerId;

    public void setAddressServerId(long id) {
        addressServerId = id;
    }

    public long getAddressServerId() {
        return addressServerId;
    }
}
