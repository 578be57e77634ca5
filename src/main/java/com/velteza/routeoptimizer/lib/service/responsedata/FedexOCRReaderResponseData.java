/*
 * Wraps an OCRFedexRouteData given at construction and exposes its address list in a form that is
 * never null.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.ocr.OCRFedexAddress;
import com.velteza.routeoptimizer.data.ocr.OCRFedexRouteData;

import java.util.ArrayList;
import java.util.List;

public class FedexOCRReaderResponseData implements AbstractResponseData {

    private static final long serialVersionUID = -2391803860630137110L;

    private OCRFedexRouteData ocrRouteData;

    public FedexOCRReaderResponseData(OCRFedexRouteData ocrRouteData) {
        this.ocrRouteData = ocrRouteData;
    }

    public OCRFedexRouteData getOcrRouteData() {
        return ocrRouteData;
    }

    /**
     * Returns a fresh empty list when either the route data or its address list is null, so
     * callers can iterate without checks. Adding to that fallback list does not change the route
     * data.
     */
    public List<OCRFedexAddress> getOCRAddressList() {
        return ocrRouteData == null || ocrRouteData.getAddressList() == null ? new ArrayList<OCRFedexAddress>() :
                ocrRouteData.getAddressList();
    }
}
