package com.velteza.routeoptimizer.lib.service.work;

/**
 * Posts a message to a route's activity feed (work 50).
 */
public class AddCustomActivityWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_ADD_CUSTOM_ACTIVITY;
	}
}
