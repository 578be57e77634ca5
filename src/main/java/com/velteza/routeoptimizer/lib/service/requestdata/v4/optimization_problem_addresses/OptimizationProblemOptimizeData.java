/*
 * Request payload bundling an optimization problem id, a route id, a list of ProblemDataAddress
 * entries and a Parameters object, typed as AbstractRequestData. The two ids go out under
 * snake_case keys from @SerializedName, while addresses and parameters keep their field names as
 * keys.
 */
package com.velteza.routeoptimizer.lib.service.requestdata.v4.optimization_problem_addresses;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;

import java.util.ArrayList;
import java.util.List;

public class OptimizationProblemOptimizeData implements AbstractRequestData {

	private static final long serialVersionUID = 7385341228123808929L;

	@SerializedName("optimization_problem_id")
	private String optimizationProblemId;

	private List<ProblemDataAddress> addresses;
	private Parameters parameters;

	@SerializedName("route_id")
	private String routeId;

	/**
	 * Starting with an empty list lets callers add to getAddresses() at once without a null check;
	 * setAddresses can still replace it, including with null.
	 */
	public OptimizationProblemOptimizeData() {
		addresses = new ArrayList<>();
	}

	public List<ProblemDataAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<ProblemDataAddress> addresses) {
		this.addresses = addresses;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteId() {
		return routeId;
	}

	public String getOptimizationProblemId() {
		return optimizationProblemId;
	}

	public void setOptimizationProblemId(String optimizationProblemId) {
		this.optimizationProblemId = optimizationProblemId;
	}

}
