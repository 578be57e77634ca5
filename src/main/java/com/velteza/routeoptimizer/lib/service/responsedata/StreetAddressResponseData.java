/*
 * Holds a list of StreetAddress results, with isEmpty as the check for having none.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.StreetAddress;

import java.util.ArrayList;
import java.util.List;

public class StreetAddressResponseData implements AbstractResponseData {

    private static final long serialVersionUID = -4535147323762437991L;

    private List<StreetAddress> streetAddressList;

    /**
     * Starting with an empty list means getStreetAddressList returns non-null unless
     * setStreetAddressList(null) was called.
     */
    public StreetAddressResponseData() {
        this.streetAddressList = new ArrayList<>();
    }

    public List<StreetAddress> getStreetAddressList() {
        return streetAddressList;
    }

    public void setStreetAddressList(List<StreetAddress> streetAddressList) {
        this.streetAddressList = streetAddressList;
    }

    /**
     * Returns true for both a null and an empty list, so callers need only this one check.
     */
    public boolean isEmpty() {
        return streetAddressList == null || streetAddressList.isEmpty();
    }
}
