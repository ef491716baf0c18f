/*
 * One network connection of a server at one moment: a row of netconnections_snaps_detail as
 * NetConnectionSnapsDaoImpl stores and reads it, or a live connection that SigarStats lists. type is
 * tcp, udp, raw or unix; the queues are the bytes waiting to be sent and received.
 */
package com.telmezo.processesSnapsServices;

import java.util.Date;

public class NetConnSnapBean
{
	private Date dt;

	private String serverName;

	private String localAddress;

	private String remoteAddress;

	private int localPort;

	private int remotePort;

	private String type;

	private String state;

	private long sendQueue;

	private long receiveQueue;

	public Date getDt()
	{
		return dt;
	}

	public void setDt(Date dt)
	{
		this.dt = dt;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getLocalAddress()
	{
		return localAddress;
	}

	public void setLocalAddress(String localAddress)
	{
		this.localAddress = localAddress;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public void setLocalPort(int localPort)
	{
		this.localPort = localPort;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public long getSendQueue()
	{
		return sendQueue;
	}

	public void setSendQueue(long sendQueue)
	{
		this.sendQueue = sendQueue;
	}

	public long getReceiveQueue()
	{
		return receiveQueue;
	}

	public void setReceiveQueue(long receiveQueue)
	{
		this.receiveQueue = receiveQueue;
	}
}
