/*
 * A synthetic-transaction monitor: its id, owner, name, type ("JMeter Script" or an HTTP URL check),
 * schedule ("N Seconds|Minutes|Hours"), settings (the URL or the JMeter script), group, the longest time (ms)
 * its SLA allows, state (STARTED or PAUSED), the alerts raised on failure and on SLA failure, the
 * application it is assigned to and how many failures in a row raise the failure alert. Row of
 * synth_monitor_config.
 */
package com.telmezo.synthtxn.domain;

import java.io.Serializable;

public class MonitorConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String name;
	private String type;
	private String schedule;
	private String settings;
	private String group;
	private int slaMax;
	private String state;
	private String failureAlertId;
	private String slaFailureAlertId;
	private String assignedApp;
	private int minConsecFailures;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSchedule() {
		return schedule;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	public String getSettings() {
		return settings;
	}
	public void setSettings(String settings) {
		this.settings = settings;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public int getSlaMax() {
		return slaMax;
	}
	public void setSlaMax(int slaMax) {
		this.slaMax = slaMax;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getFailureAlertId() {
		return failureAlertId;
	}
	public void setFailureAlertId(String failureAlertId) {
		this.failureAlertId = failureAlertId;
	}
	public String getSlaFailureAlertId() {
		return slaFailureAlertId;
	}
	public void setSlaFailureAlertId(String slaFailureAlertId) {
		this.slaFailureAlertId = slaFailureAlertId;
	}
	public String getAssignedApp() {
		return assignedApp;
	}
	public void setAssignedApp(String assignedApp) {
		this.assignedApp = assignedApp;
	}
	public int getMinConsecFailures() {
		return minConsecFailures;
	}
	public void setMinConsecFailures(int minConsecFailures) {
		this.minConsecFailures = minConsecFailures;
	}
}
