package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.data.AddressItem;

import java.util.List;

/**
 * The addresses read from an uploaded file, one per row: {"rows":[{"address":"..."}]}.
 */
public class PreviewUploadedAddressesResponseData implements AbstractResponseData {

    private static final long serialVersionUID = -6120356338913874551L;

    @SerializedName("rows")
    private List<AddressItem> addressList;

    public List<AddressItem> getAddressList() {
        return addressList;
    }
}
