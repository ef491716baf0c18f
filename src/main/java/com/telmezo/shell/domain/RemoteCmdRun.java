/*
 * One run of a command or a command group (type "COMMAND" or "GROUP"): who ran it where,
 * its status, when it started and how long it took in milliseconds. Row of rmt_run.
 */
package com.telmezo.shell.domain;

import java.io.Serializable;
import java.util.Date;

public class RemoteCmdRun implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String server;
	private String username;
	private String status;
	private Date started;
	private long duration;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getStarted() {
		return started;
	}
	public void setStarted(Date started) {
		this.started = started;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
}
