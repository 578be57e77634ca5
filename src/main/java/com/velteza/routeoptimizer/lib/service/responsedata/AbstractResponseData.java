/*
 * Marker interface that makes every response data type Serializable without adding methods.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

import java.io.Serializable;

public interface AbstractResponseData extends Serializable {

    long serialVersionUID = 4127565447244002573L;

}
