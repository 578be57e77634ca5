package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address text to geocode, as sent for bulk geocoding and as read from an uploaded file's
 * preview.
 */
public class AddressItem implements Serializable {

    private static final long serialVersionUID = 6313624153296540829L;

    @SerializedName("address")
    private String address;

    public AddressItem(String address) {
        this.address = address;
    }
}
