/*
 * Contract for a serializable unit of server work: store request data with setData, run it with
 * execute, and name it through getAction.
 */
package com.velteza.routeoptimizer.lib.service.work;

import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;

import java.io.Serializable;

public interface Workable extends Serializable {
	void setData(AbstractRequestData data);

	AbstractServerResponse execute() throws Exception;

	String getAction();
}
