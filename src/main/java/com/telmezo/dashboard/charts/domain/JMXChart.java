/*
 * A dashboard chart of one JMX attribute (table dashboard_jmx_charts): the server, the MBean type
 * and name (the chart's name), the attribute (property) and a value condition.
 */
package com.telmezo.dashboard.charts.domain;

public class JMXChart extends BaseDashboardChart {
	private String server;
	private String mbeanType;
	private String property;
	private String condition;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getMbeanType() {
		return mbeanType;
	}

	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * @return the MBean type, which the table keeps in its type column
	 */
	public String getType() {
		return mbeanType;
	}
}
