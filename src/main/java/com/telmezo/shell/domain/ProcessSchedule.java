/*
 * A cron schedule for a command or a command group (type "COMMAND" or a group) on a server.
 * Row of rmt_schedule.
 */
package com.telmezo.shell.domain;

import java.io.Serializable;

public class ProcessSchedule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String cmdId;
	private String name;
	private String server;
	private String schedule;
	private String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCmdId() {
		return cmdId;
	}
	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getSchedule() {
		return schedule;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
