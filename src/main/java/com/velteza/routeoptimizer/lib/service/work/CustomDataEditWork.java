package com.velteza.routeoptimizer.lib.service.work;

/**
 * Sends a stop's edited custom data (work 49).
 */
public class CustomDataEditWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_EDIT_CUSTOM_DATA;
	}
}
