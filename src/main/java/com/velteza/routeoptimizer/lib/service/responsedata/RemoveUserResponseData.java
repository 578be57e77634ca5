/*
 * Gson maps the response's status key onto isUserDeleted, so a missing key reads as false; the
 * setter lets code build a result by hand.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

public class RemoveUserResponseData implements AbstractResponseData {

    @SerializedName("status")
    private boolean isUserDeleted;

    public RemoveUserResponseData() {
    }

    public boolean isUserDeleted() {
        return isUserDeleted;
    }

    public void setUserDeleted(boolean isUserDeleted) {
        this.isUserDeleted = isUserDeleted;
    }
}
