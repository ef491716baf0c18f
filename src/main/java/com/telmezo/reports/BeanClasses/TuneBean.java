/*
 * Pairs a minimum and a maximum, each stored as a Timestamp with a String value, for one server
 * given by name and IP. The constructor takes them in min Timestamp, min value, max Timestamp, max
 * value order, which differs from the order in which the fields are declared.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

public class TuneBean {
	public Timestamp minSessionIdDt = null;
	public Timestamp maxSessionIdDt = null;
	public String minChartTypeValue = null;
	public String maxChartTypeValue = null;
	public String servername = null;
	public String server_ip = null;
	/**
	 * Timestamps and Strings alternate in this list, so swapping two String arguments, for example
	 * minChartTypeValue and servername, still compiles without any error.
	 */
	public TuneBean(Timestamp minSessionIdDt, String minChartTypeValue,
			Timestamp maxSessionIdDt, String maxChartTypeValue,
			String servername, String server_ip) {
		this.minSessionIdDt = minSessionIdDt;
		this.maxSessionIdDt = maxSessionIdDt;
		this.minChartTypeValue = minChartTypeValue;
		this.maxChartTypeValue = maxChartTypeValue;
		this.servername = servername;
		this.server_ip = server_ip;
	}
	public Timestamp getMinSessionIdDt() {
		return minSessionIdDt;
	}
	public Timestamp getMaxSessionIdDt() {
		return maxSessionIdDt;
	}
	public String getMinChartTypeValue() {
		return minChartTypeValue;
	}
	public String getMaxChartTypeValue() {
		return maxChartTypeValue;
	}
	public String getServername() {
		return servername;
	}
	public String getServer_ip() {
		return server_ip;
	}

}
