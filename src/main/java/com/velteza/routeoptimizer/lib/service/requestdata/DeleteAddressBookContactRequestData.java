/*
 * Request payload carrying the ids of the address book contacts to delete, written by Gson under
 * the key address_ids.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.google.gson.annotations.SerializedName;

public class DeleteAddressBookContactRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 8368132410652272391L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    @SerializedName("address_ids")
    private String[] addressIdArray;

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public String[] getAddressIdArray() {
        return addressIdArray;
    }

    /**
     * The array is stored without copying, so later edits by the caller change the request.
     */
    public void setAddressIdArray(String[] addressIdArray) {
        this.addressIdArray = addressIdArray;
    }
}
