/*
 * A log file location on a server that a monitor reads (the Apache access logs of REM, the
 * Tuxedo logs): its id, name, path and server. Row of rem_log_location.
 */
package com.telmezo.rem.domain;

public class LogLocation {
	private int id;
	private String name;
	private String path;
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
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
}
