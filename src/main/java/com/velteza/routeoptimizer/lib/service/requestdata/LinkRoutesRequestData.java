/*
 * Request payload for linking routes, holding one array of route ids and one of route names;
 * nothing here checks that the two arrays match in length or order.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * Request data for linking multiple routes
 */
public class LinkRoutesRequestData implements  AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String[] routesIds;
    private String[] routesNames;

    // ------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------


    public void setRoutesIds(String[] routesIds) {
        // The arrays are stored without copying, so later changes by the caller show up in the
        // request.
        this.routesIds = routesIds;
    }

    public void setRoutesNames(String[] routesNames) {
        this.routesNames = routesNames;
    }

    public String[] getRoutesIds() {
        return routesIds;
    }

    public String[] getRoutesNames() {
        return routesNames;
    }
}
