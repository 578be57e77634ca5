/*
 * Describes a street segment received as JSON, with Gson filling the private fields from their
 * serialized names, and renders it as one display line.
 */
package com.velteza.routeoptimizer.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreetAddress implements Serializable {

    /**
     * Fixed so that Java serialization keeps matching this class across builds.
     */
    private static final long serialVersionUID = -8862708890451404692L;

    @SerializedName("id")
    private String id;
    @SerializedName("zipcode")
    private String zipCode;
    @SerializedName("address_primary_low_no")
    private String lowestAddressNumber;
    @SerializedName("address_primary_high_no")
    private String highestAddressNumber;
    @SerializedName("street_name")
    private String streetName;

    public String getId() {
        return id;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getLowestAddressNumber() {
        return lowestAddressNumber;
    }

    public String getHighestAddressNumber() {
        return highestAddressNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    /**
     * Trims the street name and adds the number range only when both ends are non-empty: " Main St
     * ", "100" and "198" give "Main St, 100 - 198". With either end missing, the result is just
     * "Main St".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(streetName.trim());
        if (!TextUtils.isEmpty(lowestAddressNumber) && !TextUtils.isEmpty(highestAddressNumber)) {
            stringBuilder.append(", ");
            stringBuilder.append(lowestAddressNumber);
            stringBuilder.append(" - ");
            stringBuilder.append(highestAddressNumber);
        }
        return stringBuilder.toString();
    }
}
