/*
 * Carries a zip code with an offset and a limit that page the street list, and the house-number
 * request extends this class with one more field. Offset and limit stay 0 until set, and the zip
 * code stays null.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * Streets of a zip code (work 42), one page of them.
 */
public class GetAddressByZipCodeRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String zipCode;
    private int offset;
    private int limit;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
