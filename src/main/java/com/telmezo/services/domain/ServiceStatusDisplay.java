/*
 * A service status as the service status page shows it: the stored status plus the state worked
 * out from it (running, not running, failed), serialized to the page by XStream.
 */
package com.telmezo.services.domain;

public class ServiceStatusDisplay extends ServiceStatus {

	public enum State {
		RUNNING, NOT_RUNNING, FAILED
	}

	private String displayStatus;

	public String getDisplayStatus() {
		return displayStatus;
	}

	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}
}
