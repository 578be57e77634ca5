/*
 * Wraps one OCRAmazonAddress fixed at construction, since there is no setter. A null argument is
 * stored and later returned as is.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.ocr.OCRAmazonAddress;

public class AmazonOCRReaderResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 8244817852298655662L;

    private OCRAmazonAddress ocrAmazonAddress;

    public AmazonOCRReaderResponseData(OCRAmazonAddress ocrAmazonAddress) {
        this.ocrAmazonAddress = ocrAmazonAddress;
    }

    public OCRAmazonAddress getOcrAmazonAddress() {
        return ocrAmazonAddress;
    }
}
