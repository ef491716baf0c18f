/*
 * Connection pool figures of one data source of the monitored server: its name and the maximum,
 * active and idle connection counts.
 */
package com.telmezo.server.service.bean;

public class DataSourceInfo {
	private String name;
	private int maxConnections;
	private int activeConnections;
	private int idleConnections;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getActiveConnections() {
		return activeConnections;
	}

	public void setActiveConnections(int activeConnections) {
		this.activeConnections = activeConnections;
	}

	public int getIdleConnections() {
		return idleConnections;
	}

	public void setIdleConnections(int idleConnections) {
		this.idleConnections = idleConnections;
	}
}
