/*
 * Holds one alert's definition and its working state in plain mutable fields. The threshold
 * checkVal and interval are kept as strings and turned into numbers only on demand. The start
 * times, the reached flag and value are set directly by callers.
 */
package com.telmezo.aop.shared.domain;

public class AlertDef {
	private String id;
	private String name;
	private String checkVal;
	private String interval;
	private String condition;
	private long startTime;
	private long clearStartTime;
	private boolean isThresholdReached;
	private long value;

	public String getCheckVal() {
		return checkVal;
	}

	/**
	 * Parses on every call. A null, blank or non-integer checkVal such as "5.0" throws
	 * NumberFormatException instead of returning a default, while "500" gives 500.
	 */
	public long getLongCheckVal() {
		return Long.parseLong(checkVal);
	}

	public void setCheckVal(String checkVal) {
		this.checkVal = checkVal;
	}

	public String getInterval() {
		return interval;
	}

	/**
	 * Same parsing rules as getLongCheckVal, applied to interval.
	 */
	public long getLongInterval() {
		return Long.parseLong(interval);
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isThresholdReached() {
		return isThresholdReached;
	}

	public void setThresholdReached(boolean isThresholdReached) {
		this.isThresholdReached = isThresholdReached;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getClearStartTime() {
		return clearStartTime;
	}

	public void setClearStartTime(long clearStartTime) {
		this.clearStartTime = clearStartTime;
	}

	@Override
	public String toString() {
		return "AlertDef [id=" + id + ", name=" + name + ", checkVal="
				+ checkVal + ", interval=" + interval + ", condition="
				+ condition + ", startTime=" + startTime
				+ ", clearStartTime=" + clearStartTime
				+ ", isThresholdReached=" + isThresholdReached
				+ ", value=" + value + "]";
	}

	/**
	 * Has no link to checkVal; it is only what setValue last stored, 0 by default.
	 */
	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
