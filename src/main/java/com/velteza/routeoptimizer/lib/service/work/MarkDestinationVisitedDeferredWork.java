package com.velteza.routeoptimizer.lib.service.work;

/**
 * Sends a stored visited mark (work 18).
 */
public class MarkDestinationVisitedDeferredWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_MARK_DESTINATION_VISITED_DEFERRED;
	}
}
