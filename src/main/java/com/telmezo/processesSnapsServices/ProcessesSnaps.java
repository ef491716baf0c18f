/*
 * A plain data holder used in two ways. It serves as a stored snapshot row (id, server, time and
 * the process XML) and as a server's snapshot settings (enable flag and interval), which the
 * scheduled job reads.
 */
package com.telmezo.processesSnapsServices;

import java.util.Date;

public class ProcessesSnaps{
	private long id;
	private String server;
	private Date processInfoTime;
	private String processInfoXml;
	private boolean enableStatus;
	/**
	 * The interval is in minutes as the job uses it, and the job treats 0 as 30.
	 */
	private int snapsInterval;
	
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
	public Date getProcessInfoTime() {
		return processInfoTime;
	}
	public void setProcessInfoTime(Date processInfoTime) {
		this.processInfoTime = processInfoTime;
	}
	
	public String getProcessInfoXml() {
		return processInfoXml;
	}
	public void setProcessInfoXml(String processInfoXml) {
		this.processInfoXml = processInfoXml;
	}
	public boolean isEnableStatus() {
		return enableStatus;
	}
	public void setEnableStatus(boolean enableStatus) {
		this.enableStatus = enableStatus;
	}
	public int getSnapsInterval() {
		return snapsInterval;
	}
	public void setSnapsInterval(int snapsInterval) {
		this.snapsInterval = snapsInterval;
	}
	
}
