/*
 * Holds one value of a named custom field together with two Timestamps, dt and sessionId, all
 * fixed by the constructor. The value is a primitive int, so it can never be null.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

public class CustomAnalyzerBean {
	public Timestamp dt = null;
	public Timestamp sessionId = null;
	public String customField = null;
	public int value = 0;
	public CustomAnalyzerBean (Timestamp dt, Timestamp sessionId, String customField, int value) {
		this.dt = dt;
		this.sessionId = sessionId;
		this.customField = customField;
		this.value = value;
	}
	public Timestamp getDt() {
		return dt;
	}
	public Timestamp getSessionId() {
		return sessionId;
	}
	public String getCustomField() {
		return customField;
	}
	public int getValue() {
		return value;
	}
}
