/*
 * A recent SNMP threshold alert (an snmp_alert row) as the recent-alerts lists show it: the
 * device, the observed object, the trigger type (LOW, HIGH or OFFSET), the value and when (ms).
 */
package com.telmezo.snmp.domain;

public class SnmpAlertObject {
	private String deviceCategory;
	private String deviceName;
	private String objectName;
	private String triggerType;
	private String triggerValue;
	private long triggerTime;
	public String getDeviceCategory() {
		return deviceCategory;
	}
	public void setDeviceCategory(String deviceCategory) {
		this.deviceCategory = deviceCategory;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getTriggerType() {
		return triggerType;
	}
	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
	public String getTriggerValue() {
		return triggerValue;
	}
	public void setTriggerValue(String triggerValue) {
		this.triggerValue = triggerValue;
	}
	public long getTriggerTime() {
		return triggerTime;
	}
	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}
}
