/*
 * Holds one primitive success flag that reads false until setSuccessfull(true) is called.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

public class LinkRoutesResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1L;

    private boolean isSuccessfull;

    public void setSuccessfull(boolean isSuccessfull) {
        this.isSuccessfull = isSuccessfull;
    }

    public boolean isSuccessfull() {
        return isSuccessfull;
    }
}
