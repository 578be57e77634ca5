/*
 * Adds the parsed response payload and its own request-data slot to the base response.
 */
package com.velteza.routeoptimizer.lib.service.responses;

import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.AbstractResponseData;

public class ServerResponse extends AbstractServerResponse {

    private static final long serialVersionUID = 7682554646607836423L;

    private AbstractResponseData data;
    /**
     * Kept apart from the inherited abstractRequestData; setting one does not update the other.
     */
    private AbstractRequestData requestData;

    public AbstractRequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(final AbstractRequestData requestData) {
        this.requestData = requestData;
    }

    public AbstractResponseData getData() {
        return data;
    }

    public void setData(final AbstractResponseData data) {
        this.data = data;
    }
}
