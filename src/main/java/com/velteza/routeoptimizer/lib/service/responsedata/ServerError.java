/*
 * Gson-mapped error body whose errors array becomes a list of strings, readable either as the raw
 * list or as one joined message.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerError implements Serializable {

    private static final long serialVersionUID = -8223537910042239941L;

    @SerializedName("errors")
    private List<String> errorList;

    public List<String> getErrorList() {
        return errorList;
    }

    /**
     * Joins the entries with a newline between each pair and none after the last, so ["a","b"]
     * gives "a\nb". A null or empty list gives "", and a null entry is appended as the text null.
     */
    public String getErrorString() {
        final StringBuilder errorBuilder = new StringBuilder();

        if (errorList != null && !errorList.isEmpty()) {
            for (int i = 0; i < errorList.size(); i++) {
                String error = errorList.get(i);

                errorBuilder.append(error);

                if (i < errorList.size() - 1) {
                    errorBuilder.append("\n");
                }
            }
        }

        return errorBuilder.toString();
    }
}
