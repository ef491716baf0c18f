/*
 * One sample of a JMeter run: its label, how long it took (ms), the trace id the request carried
 * and whether it succeeded.
 */
package com.telmezo.synthtxn.domain;

public class JMeterTxn {
	private String name;
	private long duration;
	private String traceId;
	private boolean success;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getTraceId() {
		return traceId;
	}
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
