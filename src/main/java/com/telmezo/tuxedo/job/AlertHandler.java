/*
 * The alert state of one Tuxedo service between monitor runs: either a success (the service ran
 * within its threshold) or a pending alert, with its queue entry, its definition and the time it
 * was raised, which the monitor queues once the definition's interval has passed.
 */
package com.telmezo.tuxedo.job;

import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;

public class AlertHandler {
	private boolean success;
	private long time;
	private AlertQueue alertQueue;
	private AlertDefinition alertDefinition;

	public AlertHandler(boolean success) {
		this.success = success;
		this.time = System.currentTimeMillis();
	}

	public AlertHandler(AlertQueue alertQueue, AlertDefinition alertDefinition) {
		this(false);
		this.alertQueue = alertQueue;
		this.alertDefinition = alertDefinition;
	}

	public boolean isSuccess() {
		return success;
	}

	public long getTime() {
		return time;
	}

	public AlertQueue getAlertQueue() {
		return alertQueue;
	}

	public AlertDefinition getAlertDefinition() {
		return alertDefinition;
	}
}
