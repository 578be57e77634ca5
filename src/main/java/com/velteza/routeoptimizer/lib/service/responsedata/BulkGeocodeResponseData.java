/*
 * Gson-mapped result holding an optimization problem id, a status flag and an address count, each
 * under its snake_case JSON key.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

public class BulkGeocodeResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1708008514022370532L;

    @SerializedName("optimization_problem_id")
    private String optimizationProblemId;

    /**
     * Primitive boolean, so a response without the status key leaves it false.
     */
    @SerializedName("status")
    private boolean status;

    /**
     * Likewise stays 0 when address_count is absent, which cannot be told apart from a real count
     * of 0.
     */
    @SerializedName("address_count")
    private int addressCount;

    public BulkGeocodeResponseData() {
    }

    public String getOptimizationProblemId() {
        return optimizationProblemId;
    }

    public void setOptimizationProblemId(String optimizationProblemId) {
        this.optimizationProblemId = optimizationProblemId;
    }

    public int getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(int addressCount) {
        this.addressCount = addressCount;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
