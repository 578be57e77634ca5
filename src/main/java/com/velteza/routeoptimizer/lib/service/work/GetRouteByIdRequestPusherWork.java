package com.velteza.routeoptimizer.lib.service.work;

/**
 * Refetches a route after a Pusher event (work 8).
 */
public class GetRouteByIdRequestPusherWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_GET_ROUTE_BY_ID_PUSHER;
	}
}
