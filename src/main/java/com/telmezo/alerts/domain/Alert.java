/*
 * A recent JMX threshold alert (a recent_alert row): the MBean and attribute that crossed its
 * bound, the server it ran on, the value that triggered it and when (ms).
 */
package com.telmezo.alerts.domain;

public class Alert {
	private long rl;
	private String mbeanName;
	private String mbeanType;
	private String attribute;
	private String location;
	private String triggeredVal;
	private long triggerTime;
	public long getRl() {
		return rl;
	}
	public void setRl(long rl) {
		this.rl = rl;
	}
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTriggeredVal() {
		return triggeredVal;
	}
	public void setTriggeredVal(String triggeredVal) {
		this.triggeredVal = triggeredVal;
	}
	public long getTriggerTime() {
		return triggerTime;
	}
	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}
}
