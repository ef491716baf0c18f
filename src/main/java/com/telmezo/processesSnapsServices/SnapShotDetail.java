/*
 * Carries either one snapshot's summary or one server's snapshot settings between
 * ProcessesSnapsDaoImpl and its callers. The DAO fills id, server and infoTime for snapshots, or
 * server, enableStatus and snapsInterval for settings, and never sets infoXml.
 */
package com.telmezo.processesSnapsServices;

import java.util.Date;

public class SnapShotDetail
{

	/**
	 * Holds the rl column, which is the capture time in milliseconds.
	 */
	private long id; // timestamp

	private String server;

	private Date infoTime;

	private String infoXml;
	
	private boolean enableStatus;
	
	/**
	 * Minutes between snapshots, copied from snaps_interval_minutes.
	 */
	private int snapsInterval;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public Date getInfoTime()
	{
		return infoTime;
	}

	public void setInfoTime(Date infoTime)
	{
		this.infoTime = infoTime;
	}

	public String getInfoXml()
	{
		return infoXml;
	}

	public void setInfoXml(String infoXml)
	{
		this.infoXml = infoXml;
	}

	public boolean isEnableStatus()
	{
		return enableStatus;
	}

	public void setEnableStatus(boolean enableStatus)
	{
		this.enableStatus = enableStatus;
	}

	public int getSnapsInterval()
	{
		return snapsInterval;
	}

	public void setSnapsInterval(int snapsInterval)
	{
		this.snapsInterval = snapsInterval;
	}
}
