/*
 * Gson-filled result holding the optimization_problem_id string and a success flag. With no
 * setters, it gets values only through deserialization, and success stays false when its key is
 * missing.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

public class DuplicateRouteResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 2673756354489707986L;

    @SerializedName("optimization_problem_id")
    private String optimizationProblemId;

    @SerializedName("success")
    private boolean success;

    public DuplicateRouteResponseData() {
    }

    public String getOptimizationProblemId() {
        return optimizationProblemId;
    }

    public boolean isSuccess() {
        return success;
    }
}
