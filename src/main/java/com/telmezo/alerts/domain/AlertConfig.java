/*
 * Mutable holder describing a check on one attribute of a named MBean on a server, with lower and
 * upper bounds and an action flag. All values are kept as strings, with no parsing or validation.
 * No method relates the fields to each other, and toString lists every field in alphabetical
 * order.
 */
package com.telmezo.alerts.domain;

public class AlertConfig {
	private String mbeanName;
	private String mbeanType;
	private String attribute;
	private String serverName;
	/**
	 * Both bounds stay strings, and nothing here converts or compares them.
	 */
	private String lowerValue;
	private String upperValue;
	private String actionFlag;
	
	
	public String getMbeanName() {
		return mbeanName;
	}
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getLowerValue() {
		return lowerValue;
	}
	public void setLowerValue(String lowerValue) {
		this.lowerValue = lowerValue;
	}
	public String getUpperValue() {
		return upperValue;
	}
	public void setUpperValue(String upperValue) {
		this.upperValue = upperValue;
	}
	public String getActionFlag() {
		return actionFlag;
	}
	public void setActionFlag(String actionFlag) {
		this.actionFlag = actionFlag;
	}
	@Override
	public String toString() {
		return "AlertConfig [actionFlag=" + actionFlag + ", attribute="
				+ attribute + ", lowerValue=" + lowerValue + ", mbeanName="
				+ mbeanName + ", mbeanType=" + mbeanType + ", serverName="
				+ serverName + ", upperValue=" + upperValue + "]";
	}
	
}
