package com.velteza.routeoptimizer.lib.service.work;

/**
 * A work for any id, as BaseActivity.doWork builds it. Top level and holding only its id and
 * data, so it serializes into the WorkService intent.
 */
public class GenericWork extends Work {

	private static final long serialVersionUID = 1L;

	private final int workId;

	public GenericWork(int workId) {
		this.workId = workId;
	}

	@Override
	public int getWorkID() {
		return workId;
	}
}
