/*
 * A dashboard chart of one SNMP object (table dashboard_snmp_devices joined with snmp_device): the
 * device's category, ip, port and read community, and the object name and OID charted. The chart's
 * name is the device name.
 */
package com.telmezo.dashboard.charts.domain;

public class SnmpChart extends BaseDashboardChart {
	private String category;
	private String ip;
	private int port;
	private String community;
	private String objectName;
	private String oid;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
