/*
 * One Tuxedo service call read from a domain's performance log: the service, the log and server
 * it came from, when it started and how long it took (ms). Row of tux_entry; the minute it started
 * in is derived from the start time.
 */
package com.telmezo.tuxedo.domain;

import java.util.Calendar;
import java.util.Date;

public class TuxEntry {
	private int sid;
	private int logId;
	private String logServer;
	private String service;
	private Date started;
	private int duration;
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getLogId() {
		return logId;
	}
	public void setLogId(int logId) {
		this.logId = logId;
	}
	public String getLogServer() {
		return logServer;
	}
	public void setLogServer(String logServer) {
		this.logServer = logServer;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public Date getStarted() {
		return started;
	}
	public void setStarted(Date started) {
		this.started = started;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	/**
	 * The start time cut to the minute it falls in.
	 */
	public Date getStartedMin() {
		if (started == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(started);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
