/*
 * Holds a receiver name and a full address, read by Gson from the JSON keys "name" and
 * "fullAddress" or given to the constructor. It is Serializable, so it can be passed whole.
 */
package com.velteza.routeoptimizer.data.ocr;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OCRAmazonAddress implements Serializable {
    private static final long serialVersionUID = 5707324313571157585L;

    /**
     * Ship To: receiver name
     */
    @SerializedName("name")
    private String receiverName;

    /**
     * Ship To: full receiver address
     */
    @SerializedName("fullAddress")
    private String fullAddress;

    public OCRAmazonAddress(String receiverName, String fullAddress) {
        this.receiverName = receiverName;
        this.fullAddress = fullAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Only fullAddress decides emptiness, so a name without an address still counts as empty; null
     * and zero-length both count as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(fullAddress);
    }
}
