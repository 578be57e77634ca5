/*
 * Gson-filled holder for the status key only; with no setter, it stays false unless the response
 * sets it true.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

public class SendCurrentLocationResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 2614696748065213237L;

    @SerializedName("status")
    private boolean status;

    public SendCurrentLocationResponseData() {
    }

    public boolean getStatus() {
        return status;
    }
}
