/*
 * One request read from a monitored Apache access log: the URL it matched (uid), the log it came
 * from, when it started, how long it took (ms), the remote address, the HTTP code, the bytes sent,
 * its status ("Y" ok, "C" client error, "S" server error), a tag, the log's server, URL and site.
 * Row of rem_entry; the minute it started in is derived from the start time.
 */
package com.telmezo.rem.domain;

import java.util.Calendar;
import java.util.Date;

public class REMEntry {
	private int uid;
	private int logId;
	private int duration;
	private Date started;
	private String rip;
	private String code;
	private int dataLen;
	private String status;
	private String tag;
	private String logServer;
	private String url;
	private String site;
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getLogId() {
		return logId;
	}
	public void setLogId(int logId) {
		this.logId = logId;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public Date getStarted() {
		return started;
	}
	public void setStarted(Date started) {
		this.started = started;
	}
	public String getRip() {
		return rip;
	}
	public void setRip(String rip) {
		this.rip = rip;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getDataLen() {
		return dataLen;
	}
	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getLogServer() {
		return logServer;
	}
	public void setLogServer(String logServer) {
		this.logServer = logServer;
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
	/**
	 * The start time cut to the minute it falls in.
	 */
	public Date getStartedMin() {
		if (started == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(started);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
