/*
 * Holds one address read by Gson from the JSON keys AddressLine1, AddressLine2, City, State and
 * ZipCode. toGeocodeQuery joins these parts into a single search string.
 */
package com.velteza.routeoptimizer.data.ocr;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OCRFedexAddress implements Serializable {
    private static final long serialVersionUID = -7965308162291408339L;

    @SerializedName("AddressLine1")
    private String firstAddressLine;

    @SerializedName("AddressLine2")
    private String secondAddressLine;

    @SerializedName("City")
    private String city;

    @SerializedName("State")
    private String state;

    @SerializedName("ZipCode")
    private String zipCode;

    public String getFirstAddressLine() {
        return firstAddressLine;
    }

    public String getSecondAddressLine() {
        return secondAddressLine;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Skips null or empty parts and puts ", " after each part kept, then adds the zip code last
     * with no separator. For example, "12 Main St", an empty second line, "Austin", "TX" and
     * "78701" give "12 Main St, Austin, TX, 78701". Without a zip code the result ends in ", ",
     * and with no parts at all it is "".
     */
    public String toGeocodeQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        final String[] addressComponentArray = new String[]{firstAddressLine, secondAddressLine, city, state};
        for (final String addressComponent : addressComponentArray) {
            if (!TextUtils.isEmpty(addressComponent)) {
                queryBuilder.append(addressComponent);
                queryBuilder.append(", ");
            }
        }

        if (!TextUtils.isEmpty(zipCode)) {
            queryBuilder.append(zipCode);
        }

        return queryBuilder.toString();
    }
}
