/*
 * Carries one route id, fixed by the constructor and readable only, for recomputing that route's
 * directions.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class RecomputeDirectionsRequestData implements AbstractRequestData {
	private String routeId;
	
	public RecomputeDirectionsRequestData(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteId() {
		return routeId;
	}

}
