/*
 * Gson-mapped reply to an address file upload, carrying a status flag, an upload id, an uploaded
 * URL and a default map of header details. Its nested FileHeaderDetails type is reused in
 * PreviewUploadedFilePostContent.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UploadAddressesFileResponseData implements AbstractResponseData {

    @SerializedName("status")
    private boolean status;

    @SerializedName("upload_id")
    private String uploadId;

    @SerializedName("uploaded_url")
    private String uploadedUrl;

    /**
     * Map read from default_map. Its values share the FileHeaderDetails type that
     * PreviewUploadedFilePostContent sends back in its column maps.
     */
    @SerializedName("default_map")
    private Map<String, FileHeaderDetails> defaultMap;

    public UploadAddressesFileResponseData() {
    }

    public boolean isStatus() {
        return status;
    }

    public String getUploadId() {
        return uploadId;
    }

    public Map<String, FileHeaderDetails> getDefaultMap() {
        return defaultMap;
    }

    /**
     * Pairs a list of header strings from valid_headers with a description. It has no accessors,
     * so its fields are filled and read only through reflection such as Gson's.
     */
    public class FileHeaderDetails implements Serializable {

        @SerializedName("valid_headers")
        private List<String> validHeaders;

        @SerializedName("description")
        private String description;
    }
}
