/*
 * A scheduled blackout (a blackout_definitions row): while its window is open, alerts of its
 * servers, applications or alerts are not notified. start_date/end_date hold "yyyy-mm-dd hh:mm:ss"
 * text as the forms and queries use it, startDate/endDate the same instants as dates; type is
 * "Server", "Application" or "Alert" and list is the display text of its targets.
 */
package com.telmezo.alerts.definitions;

import java.util.Date;

public class BlackoutDefinition {
	private int id;
	private String description;
	private String frequency;
	private String start_date;
	private String end_date;
	private Date startDate;
	private Date endDate;
	private String apps;
	private String servers;
	private String selectedAlert;
	private String type;
	private String list;
	private boolean blackoutActive;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getApps() {
		return apps;
	}
	public void setApps(String apps) {
		this.apps = apps;
	}
	public String getServers() {
		return servers;
	}
	public void setServers(String servers) {
		this.servers = servers;
	}
	public String getSelectedAlert() {
		return selectedAlert;
	}
	public void setSelectedAlert(String selectedAlert) {
		this.selectedAlert = selectedAlert;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public boolean isBlackoutActive() {
		return blackoutActive;
	}
	public void setBlackoutActive(boolean blackoutActive) {
		this.blackoutActive = blackoutActive;
	}
}
