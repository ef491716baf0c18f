/*
 * Holds the outcome of one monitor run: a status code, message, timings, captured output, trace
 * reference, SLA flag and per-phase connection timings. It is a plain mutable bean with no logic
 * beyond its accessors. The one derived value is getLastExecutedTime, which formats the stored
 * epoch timestamp with the shared static formatter. toString reports only a subset of the fields.
 */
package com.telmezo.synthtxn.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MonitorResult {

	/**
	 * Status codes kept in result. A new object has result 0, which equals QUEUED, until setResult
	 * is called.
	 */
	public static int SUCCESS = 1;
	public static int FAILED = -1;
	public static int SLA_FAILED = -2;
	public static int QUEUED = 0;

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yy HH:mm:ss");

	private String id;
	private String cid;
	private String name;
	private String group;
	private int result;
	/**
	 * Starts as an empty string rather than null, so getMessage and toString show "" before any
	 * setMessage call.
	 */
	private String message = "";
	/**
	 * Epoch milliseconds; it is passed straight to new Date. Zero, the default, means no run has
	 * been recorded.
	 */
	private long lastExecuted;
	private long executionTime;
	private String output;
	private boolean traceAvailable;
	private String traceId;
	private boolean meetsSla;
	private long time_namelookup;
	private long time_connect;
	private long time_appconnect;
	private int http_code;
	private boolean noCurl;
	
	public boolean isNoCurl() {
		return noCurl;
	}

	public void setNoCurl(boolean noCurl) {
		this.noCurl = noCurl;
	}

	public int getHttp_code() {
		return http_code;
	}

	public void setHttp_code(int http_code) {
		this.http_code = http_code;
	}

	public long getTime_namelookup() {
		return time_namelookup;
	}

	public void setTime_namelookup(long time_namelookup) {
		this.time_namelookup = time_namelookup;
	}

	public long getTime_connect() {
		return time_connect;
	}

	public void setTime_connect(long time_connect) {
		this.time_connect = time_connect;
	}

	public long getTime_appconnect() {
		return time_appconnect;
	}

	public void setTime_appconnect(long time_appconnect) {
		this.time_appconnect = time_appconnect;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns "" when lastExecuted is zero or negative, otherwise the timestamp in the JVM default
	 * time zone. For example, 86400000 in a UTC zone gives "01/02/70 00:00:00".
	 */
	public String getLastExecutedTime() {
		if (lastExecuted > 0) {
			synchronized (DATE_FORMAT) {
				return DATE_FORMAT.format(new Date(lastExecuted));
			}
		} else {
			return "";
		}
	}

	public long getLastExecuted() {
		return lastExecuted;
	}

	public void setLastExecuted(long last_executed) {
		this.lastExecuted = last_executed;
	}

	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public boolean isTraceAvailable() {
		return traceAvailable;
	}

	public void setTraceAvailable(boolean traceAvailable) {
		this.traceAvailable = traceAvailable;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public boolean isMeetsSla() {
		return meetsSla;
	}

	public void setMeetsSla(boolean slaAchieved) {
		this.meetsSla = slaAchieved;
	}

	@Override
	public String toString() {
		return "MonitorResult [executionTime=" + executionTime + ", message="
				+ message + ", output=" + output + ", result=" + result + "]";
	}

}
