package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * Streets of a zip code whose number range holds the house number (work 43).
 */
public class GetAddressByZipCodeAndHouseNumberRequestData extends GetAddressByZipCodeRequestData {

    private static final long serialVersionUID = 1L;

    private String houseNumber;

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }
}
