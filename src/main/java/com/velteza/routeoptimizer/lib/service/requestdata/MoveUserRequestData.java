/*
 * Carries two member identifiers, one for the owner and one for the member, both null until set.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class MoveUserRequestData implements AbstractRequestData {
	
	private String ownerMemberId;
	private String memberId;
	
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getOwnerMemberId() {
		return ownerMemberId;
	}

	public void setOwnerMemberId(String ownerMemberId) {
		this.ownerMemberId = ownerMemberId;
	}

}
