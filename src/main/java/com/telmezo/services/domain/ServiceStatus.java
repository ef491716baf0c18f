/*
 * The last run of one background service (job) on one server: SUCCESS or FAILED, the failure
 * message and when it ran. One row of service_status per job and server.
 */
package com.telmezo.services.domain;

import java.util.Date;

public class ServiceStatus {

	private String jobId;

	private String server;

	private String status;

	private String message;

	private Date lastExecuted;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getLastExecuted() {
		return lastExecuted;
	}

	public void setLastExecuted(Date lastExecuted) {
		this.lastExecuted = lastExecuted;
	}
}
