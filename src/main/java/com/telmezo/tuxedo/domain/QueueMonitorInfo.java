/*
 * A System V message queue of a Tuxedo domain that is polled: its id, name, owner and server.
 * Row of tux_queue_monitor.
 */
package com.telmezo.tuxedo.domain;

public class QueueMonitorInfo {
	private int id;
	private String name;
	private String owner;
	private String server;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
}
