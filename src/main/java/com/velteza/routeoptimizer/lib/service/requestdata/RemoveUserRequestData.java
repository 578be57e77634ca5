/*
 * Carries only the member id, set through its setter; until then it is null.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * The team member removed by work 55.
 */
public class RemoveUserRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String memberId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
