/*
 * What every chart (pod) of a dashboard has: its id (the rl of its row), its name and the name of
 * the dashboard it is shown on. The dashboard XML writes these fields as attributes of <pod>.
 */
package com.telmezo.dashboard.charts.domain;

public abstract class BaseDashboardChart {
	private String id;
	private String name;
	private String dashboard;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDashboard() {
		return dashboard;
	}

	public void setDashboard(String dashboard) {
		this.dashboard = dashboard;
	}
}
