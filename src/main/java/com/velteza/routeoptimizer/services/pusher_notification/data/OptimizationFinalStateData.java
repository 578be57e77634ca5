/*
 * Carries the final state of an optimization run: the problem id, the ids of the routes it
 * produced, a success flag and user info. getRouteId picks the first id, for example "r1" from
 * ["r1","r2"]. It returns null when the list is null or empty, so callers that need every route
 * must use getRouteIdList instead.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptimizationFinalStateData extends BasePusherData {

    @SerializedName("optimization_problem_id") private String optimizationProblemId;
    @SerializedName("route_ids") private List<String> routeIdList;
    private boolean success;
    @SerializedName("user_info") private String userInfo;

    public String getRouteId() {
        String routeId = null;
        if (routeIdList != null && !routeIdList.isEmpty())
            routeId = routeIdList.get(0);
        return routeId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getOptimizationProblemId() {
        return optimizationProblemId;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getRouteIdList() {
        return routeIdList;
    }

}
