/*
 * Gson fills this list of addresses from the JSON array under the key "route".
 */
package com.velteza.routeoptimizer.data.ocr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OCRFedexRouteData {
    @SerializedName("route")
    private List<OCRFedexAddress> addressList;

    public List<OCRFedexAddress> getAddressList() {
        return addressList;
    }
}
