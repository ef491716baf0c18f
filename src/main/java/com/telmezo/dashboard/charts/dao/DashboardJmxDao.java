/*
 * Declares storage for JMX dashboard charts: list every chart, add one from its six fields, or
 * remove one by id.
 */
package com.telmezo.dashboard.charts.dao;

import com.telmezo.dashboard.charts.domain.BaseDashboardChart;

import java.util.List;

public interface DashboardJmxDao {

	public List<BaseDashboardChart> getAll();
	public void insert(String server, String type, String name, String property, String condition, String dashboard);
	public void delete(String id);
}
