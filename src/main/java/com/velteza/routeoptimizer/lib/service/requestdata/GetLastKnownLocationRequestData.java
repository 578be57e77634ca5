package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * A team member's positions for a period (work 57): lastknown, today, yesterday, thismonth,
 * 7days, 14days, 30days, 60days, 90days or all_time.
 */
public class GetLastKnownLocationRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String memberId;
    private String period;

    public GetLastKnownLocationRequestData(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
