package com.velteza.routeoptimizer.lib.service.work;

/**
 * Uploads a stored note with its image (work 41).
 */
public class SendLostNoteWork extends Work {

	private static final long serialVersionUID = 1L;

	@Override
	protected int getWorkID() {
		return WORK_ADD_LOST_NOTE;
	}
}
