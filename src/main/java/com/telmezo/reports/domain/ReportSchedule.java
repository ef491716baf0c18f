/*
 * A stored report schedule: who owns it, where the report is mailed, its state (ACTIVE runs, any
 * other value is kept but not run) and the Quartz cron it fires on. The definition holds the
 * report request (report, type, timeRange and the filters) as strings. Row of reports_schedule.
 */
package com.telmezo.reports.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportSchedule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String name;
	private String desc;
	private String email;
	// A new schedule runs until its state is changed.
	private String state = "ACTIVE";
	private String cron;
	private Map<String, String> definition = new HashMap<String, String>();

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
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCron() {
		return cron;
	}
	public void setCron(String cron) {
		this.cron = cron;
	}
	public Map<String, String> getDefinition() {
		return definition;
	}
	public void setDefinition(Map<String, String> definition) {
		this.definition = definition;
	}

	/*
	 * Sets the cron from the definition. A "cron" value is taken as it is; otherwise the report
	 * is sent once per period of its time range, so a report of the last day ("1d") is mailed
	 * every day at midnight, "2h" every 2 hours, "1w" every Monday, "1m" on the first of each
	 * month. Minutes and hours that do not fit their cron field go up a unit; a custom or missing
	 * range is mailed daily.
	 */
	public void updateCronFromDef() {
		String c = definition == null ? null : definition.get("cron");
		if (c != null && c.trim().length() > 0) {
			cron = c.trim();
			return;
		}
		String code = definition == null ? null : definition.get("timeRange");
		cron = "0 0 0 * * ?";
		if (code == null || code.length() < 2)
			return;
		String unit = code.substring(code.length() - 1);
		int n;
		try {
			n = Integer.parseInt(code.substring(0, code.length() - 1));
		} catch (NumberFormatException e) {
			return;
		}
		if (n < 1)
			return;
		if (unit.equals("n") && n >= 60 && n % 60 == 0) {
			n = n / 60;
			unit = "h";
		}
		if (unit.equals("h") && n >= 24 && n % 24 == 0) {
			n = n / 24;
			unit = "d";
		}
		if (unit.equals("n") && n < 60)
			cron = "0 0/" + n + " * * * ?";
		else if (unit.equals("h") && n < 24)
			cron = "0 0 0/" + n + " * * ?";
		else if (unit.equals("d") && n == 7)
			cron = "0 0 0 ? * MON";
		else if (unit.equals("d") && n < 32)
			cron = "0 0 0 1/" + n + " * ?";
		else if (unit.equals("w"))
			cron = "0 0 0 ? * MON";
		else if (unit.equals("m") && n < 12)
			cron = "0 0 0 1 1/" + n + " ?";
		else if (unit.equals("m"))
			cron = "0 0 0 1 1 ?";
	}
}
