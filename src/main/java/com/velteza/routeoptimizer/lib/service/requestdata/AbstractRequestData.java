/*
 * Marker type for all request payloads, requiring only that they be Serializable.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import java.io.Serializable;

public interface AbstractRequestData extends Serializable {

    // ------------------------------------------------------
    // Public static const members
    //-------------------------------------------------------

    long serialVersionUID = 7972162131626758011L;
}
