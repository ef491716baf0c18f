/*
 * Keeps one snapshot of a server's settings: heap used, a JVM parameter, thread pool size and
 * connection pool capacities. It is keyed by two Timestamps and the server name and IP, all set
 * once by the constructor. Heap used is an Integer, so it may be null, while pool sizes and
 * capacities are kept as text.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

// Class to hold each row fetched for VMO Tuning table
public class EachSessionDataBean {
	public Timestamp dt = null;
	public Timestamp sessionId = null;
	public Integer heapUsed = null;
	public String jvmParam = null;
	public String threadPoolSize = null;
	public String connectionPoolInitialCapacity = null;
	public String connectionPoolMaxCapacity = null;
	public String servername = null;
	public String server_ip = null;
	/**
	 * The nine parameters arrive in field order; seven of them are Strings, so the compiler cannot
	 * catch two swapped arguments, such as the initial and maximum capacities.
	 */
	public EachSessionDataBean(Timestamp dt, Timestamp sessionId,
			Integer heapUsed, String jvmParam, String threadPoolSize,
			String connectionPoolInitialCapacity,
			String connectionPoolMaxCapacity, String servername,
			String server_ip) {
		this.dt = dt;
		this.sessionId = sessionId;
		this.heapUsed = heapUsed;
		this.jvmParam = jvmParam;
		this.threadPoolSize = threadPoolSize;
		this.connectionPoolInitialCapacity = connectionPoolInitialCapacity;
		this.connectionPoolMaxCapacity = connectionPoolMaxCapacity;
		this.servername = servername;
		this.server_ip = server_ip;
	}
	public Timestamp getDt() {
		return dt;
	}
	public Timestamp getSessionId() {
		return sessionId;
	}
	/**
	 * Returns Integer, not int, so a caller that unboxes the result gets a NullPointerException
	 * when heapUsed is null.
	 */
	public Integer getHeapUsed() {
		return heapUsed;
	}
	public String getConnectionPoolInitialCapacity() {
		return connectionPoolInitialCapacity;
	}
	public String getConnectionPoolMaxCapacity() {
		return connectionPoolMaxCapacity;
	}
	public String getJvmParam() {
		return jvmParam;
	}
	public String getThreadPoolSize() {
		return threadPoolSize;
	}
	public String getServername() {
		return servername;
	}
	public String getServer_ip() {
		return server_ip;
	}
}
