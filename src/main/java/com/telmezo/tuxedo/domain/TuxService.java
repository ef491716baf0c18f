/*
 * A Tuxedo service watched for its response time, with the longest time (ms) its SLA allows.
 * Row of tux_service.
 */
package com.telmezo.tuxedo.domain;

public class TuxService {
	private int id;
	private String service;
	private long slaMax;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public long getSlaMax() {
		return slaMax;
	}
	public void setSlaMax(long slaMax) {
		this.slaMax = slaMax;
	}
}
