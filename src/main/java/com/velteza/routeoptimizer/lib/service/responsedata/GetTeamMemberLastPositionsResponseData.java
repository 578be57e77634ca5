/*
 * Gson maps the response's data array onto a list of UserLocation. The list is null until
 * deserialization or setLastKnownLocationList fills it, so callers must handle null.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.data.UserLocation;

import java.util.List;

public class GetTeamMemberLastPositionsResponseData implements AbstractResponseData {

    @SerializedName("data")
    private List<UserLocation> lastKnownLocationList;

    public GetTeamMemberLastPositionsResponseData() {
    }

    public List<UserLocation> getLastKnownLocationList() {
        return lastKnownLocationList;
    }

    public void setLastKnownLocationList(List<UserLocation> lastKnownLocationList) {
        this.lastKnownLocationList = lastKnownLocationList;
    }
}
