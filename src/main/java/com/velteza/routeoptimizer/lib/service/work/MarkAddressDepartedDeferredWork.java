package com.velteza.routeoptimizer.lib.service.work;

/**
 * Sends a stored departed mark (work 39).
 */
public class MarkAddressDepartedDeferredWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_MARK_ADDRESS_DEPARTED_DEFERRED;
	}
}
