/*
 * A URL of a site whose requests REM watches, with the longest time (ms) its SLA allows.
 * Row of rem_url.
 */
package com.telmezo.rem.domain;

public class REMUrl {
	private int id;
	private String url;
	private String site;
	private long slaMax;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public long getSlaMax() {
		return slaMax;
	}
	public void setSlaMax(long slaMax) {
		this.slaMax = slaMax;
	}
}
