/*
 * A message a server's module logged, with the time it was logged. Row of log_monitor;
 * written to the viewer as an XML item with these fields as attributes.
 */
package com.telmezo.services.logmonitor.domain;

import java.util.Date;

public class LogMessage {
	private String server;
	private String module;
	private String message;
	private Date loggedTime;
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Date getLoggedTime() {
		return loggedTime;
	}
	public void setLoggedTime(Date loggedTime) {
		this.loggedTime = loggedTime;
	}
}
