/*
 * Request payload naming a route and the member to assign to it, both set by the constructor, with
 * no setters.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class AssignUserToRouteRequestData implements AbstractRequestData {

	private String routeId;
	private String memberId;
	
	
	public AssignUserToRouteRequestData(String routeId, String memberId){
		this.routeId = routeId;
		this.memberId = memberId;
	}

	public String getRouteId() {
		return routeId;
	}	
	
	public String getMemberId() {
		return memberId;
	}
	
}
