/*
 * Callback contract for the three outcomes of a request: success with a ServerResponse, server
 * error, and no internet.
 */
package com.velteza.routeoptimizer.lib.service.interfaces;

import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;

public interface ResponseListener {
    void onOkHandler(ServerResponse result);

    void onErrorHandler(AbstractServerResponse result);

    void onNoInetHandler(AbstractServerResponse result);

}
