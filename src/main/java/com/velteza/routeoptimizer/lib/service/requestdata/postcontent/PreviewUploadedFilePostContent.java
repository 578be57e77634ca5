/*
 * Carries two column maps and a parameters string as a mutable bean that Gson reads and writes
 * under the keys named in @SerializedName. Renaming a Java field leaves the JSON unchanged, but
 * editing an annotation changes the key the server sees.
 */
package com.velteza.routeoptimizer.lib.service.requestdata.postcontent;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.lib.service.responsedata.UploadAddressesFileResponseData;

import java.io.Serializable;
import java.util.Map;

public class PreviewUploadedFilePostContent implements Serializable {

    /**
     * Sent under arrValidCSVColumns. Its values reuse the FileHeaderDetails type nested in
     * UploadAddressesFileResponseData, so a map from that response's getDefaultMap can be passed
     * in directly.
     */
    @SerializedName("arrValidCSVColumns")
    private Map<String, UploadAddressesFileResponseData.FileHeaderDetails> validColumnsMap;

    /**
     * Same value type as validColumnsMap but sent under arrIgnoreCSVColumns; Gson by default omits
     * a field left null.
     */
    @SerializedName("arrIgnoreCSVColumns")
    private Map<String, UploadAddressesFileResponseData.FileHeaderDetails> invalidColumnsMap;

    /**
     * A single string under optimization_parameters rather than a nested object, so any structure
     * inside it must already be encoded by the caller.
     */
    @SerializedName("optimization_parameters")
    private String optimizationParameters;

    public Map<String, UploadAddressesFileResponseData.FileHeaderDetails> getValidColumnsMap() {
        return validColumnsMap;
    }

    public void setValidColumnsMap(Map<String, UploadAddressesFileResponseData.FileHeaderDetails> validColumnsMap) {
        this.validColumnsMap = validColumnsMap;
    }

    public Map<String, UploadAddressesFileResponseData.FileHeaderDetails> getInvalidColumnsMap() {
        return invalidColumnsMap;
    }

    public void setInvalidColumnsMap(Map<String, UploadAddressesFileResponseData.FileHeaderDetails> invalidColumnsMap) {
        this.invalidColumnsMap = invalidColumnsMap;
    }

    public String getOptimizationParameters() {
        return optimizationParameters;
    }

    public void setOptimizationParameters(String optimizationParameters) {
        this.optimizationParameters = optimizationParameters;
    }
}
