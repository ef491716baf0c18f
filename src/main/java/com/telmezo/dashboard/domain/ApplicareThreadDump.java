/*
 * A stored thread dump (a row of table thread_dump without its XML): its id (the dump time in
 * milliseconds), the server it was taken on and the time it was taken.
 */
package com.telmezo.dashboard.domain;

import java.sql.Timestamp;

public class ApplicareThreadDump {
	private long id;
	private String server;
	private Timestamp dumpTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Timestamp getDumpTime() {
		return dumpTime;
	}

	public void setDumpTime(Timestamp dumpTime) {
		this.dumpTime = dumpTime;
	}
}
