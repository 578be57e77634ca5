/*
 * Read-only holder for a results list of ActivityStreamItem and an integer total. With no setters
 * or constructor arguments, values arrive only through reflection such as Gson's.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.data.ActivityStreamItem;

import java.util.List;

public class ActivityStreamResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1L;

    @SerializedName("results")
    private List<ActivityStreamItem> activityStreamList;

    @SerializedName("total")
    private int total;

    public List<ActivityStreamItem> getActivityStreamList() {
        return activityStreamList;
    }

    public int getTotal() {
        return total;
    }
}
