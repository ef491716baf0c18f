/*
 * One network monitoring session (a row of table network_monitor): its id and the times it
 * started and ended (ended is null while it runs).
 */
package com.telmezo.dashboard.domain;

import java.sql.Timestamp;

public class NetworkMonitorSession {
	private int id;
	private Timestamp started;
	private Timestamp ended;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Timestamp getStarted() {
		return started;
	}

	public void setStarted(Timestamp started) {
		this.started = started;
	}

	public Timestamp getEnded() {
		return ended;
	}

	public void setEnded(Timestamp ended) {
		this.ended = ended;
	}
}
