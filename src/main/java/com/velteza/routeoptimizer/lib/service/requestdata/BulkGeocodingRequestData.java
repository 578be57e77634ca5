/*
 * Request payload holding the address items to geocode as one batch, built either from OCR-read
 * addresses or from a previewed upload response.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.data.AddressItem;
import com.velteza.routeoptimizer.data.ocr.OCRFedexAddress;
import com.velteza.routeoptimizer.lib.service.responsedata.PreviewUploadedAddressesResponseData;

import java.util.ArrayList;
import java.util.List;

public class BulkGeocodingRequestData implements AbstractRequestData {

    // ------------------------------------------------------
    // Private static const members
    //-------------------------------------------------------

    private static final long serialVersionUID = -3432631317382668836L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private List<AddressItem> addressItemList;

    // ------------------------------------------------------
    // Constructors
    //-------------------------------------------------------

    public BulkGeocodingRequestData( List<OCRFedexAddress> ocrAddressList ) {
        addressItemList = new ArrayList<AddressItem>();

        // A null input list gives an empty request rather than a null list.
        if (ocrAddressList != null) {
            for (OCRFedexAddress ocrAddress : ocrAddressList) {
                // Each OCR address becomes one item built only from its geocode query string, in
                // input order; a null element throws NullPointerException.
                AddressItem address = new AddressItem(ocrAddress.toGeocodeQuery());
                addressItemList.add(address);
            }
        }
    }

    public BulkGeocodingRequestData(PreviewUploadedAddressesResponseData previewUploadedAddressesResponseData) {
        // Takes whatever list the response returns; a null response argument throws
        // NullPointerException here.
        this.addressItemList = previewUploadedAddressesResponseData.getAddressList();
    }

    public List<AddressItem> getAddressItemList() {
        return addressItemList;
    }
}
