package com.velteza.routeoptimizer.lib.service.work;

/**
 * Sends one queued device position (work 9).
 */
public class SendCurrentLocationRequestWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_SEND_CURRENT_LOCATION;
	}
}
