/*
 * Heap-tracker manager with no data to clear or list; status changes go to the instance the AOP
 * manager returns, not to the base logic.
 */
package com.telmezo.aop.shared;

public class HeapTrackerAspectManager extends BaseContextManager {

	@Override
	public void clearData() {
		return;
	}

	@Override
	public Context[] getCollection() {
		return null;
	}

	@Override
	public String getName() {
		return "HeapTracker";
	}

	public void setStatus(boolean status) {
		ApplicareAopManager.getInstance().getHeapTrackerAspectManager()
				.setStatus(status);
	}

}
