/*
 * Holds one page-load measurement: when and where it was recorded, the client's location and
 * browser, and its total, backend and rendering times. String setters cut values to fixed maximum
 * lengths through trim. Each time setter also stores a formatted copy made by TimeUtil.getTime, so
 * the numeric and formatted fields match only when those setters are used. validate raises the
 * total once the times are set, and network time is derived from the three times on each call.
 */
package com.telmezo.rem.domain;

import com.telmezo.utils.TimeUtil;

import java.util.Date;

public class EUMEntry {
	private long id;
	private int clientId;
	private Date recorded;
	private String url;
	private int totalTime;
	private int backendTime;
	private int renderingTime;
	private String traceId;
	private String server;
	private String ip;
	private String countryCode;
	private String browser;
	private String browserVersion;
	private String region;
	private String city;
	private String strTotalTime;
	private String strBackendTime;
	private String strRenderingTime;
	private int code;
	private String slowDesc;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public Date getRecorded() {
		return recorded;
	}

	public void setRecorded(Date recorded) {
		this.recorded = recorded;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// At most 1024 characters are kept, so longer URLs lose their tail.
		this.url = trim(url, 1024);
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
		strTotalTime = TimeUtil.getTime(totalTime);
			
	}

	public int getBackendTime() {
		return backendTime;
	}

	public void setBackendTime(int backendTime) {
		this.backendTime = backendTime;
		strBackendTime = TimeUtil.getTime(backendTime);
	}

	public int getRenderingTime() {
		return renderingTime;
	}

	public void setRenderingTime(int renderingTime) {
		this.renderingTime = renderingTime;
		strRenderingTime = TimeUtil.getTime(renderingTime);
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = trim(server, 50);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = trim(ip, 30);
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = trim(countryCode, 5);
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = trim(browser, 15);
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = trim(browserVersion, 6);
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		// Only two characters are kept, so "ABC" is stored as "AB".
		this.region = trim(region, 2);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = trim(city, 30);
	}

	/**
	 * Returns null and strings within the limit unchanged; otherwise it keeps the first len
	 * characters.
	 */
	private String trim(String s, int len) {
		if (s != null && s.length() > len) {
			return s.substring(0, len);
		}
		return s;
	}
	
	/**
	 * Example: total 500, backend 300 and rendering 400 give a total of 700, so the derived
	 * network time becomes zero instead of -200.
	 */
	public void validate() {
		//Sometimes the network time is -ve as we don't get the exact time detail from client
		//so let the total time is sum of other 2
		if (totalTime < backendTime + renderingTime) {
			setTotalTime(backendTime + renderingTime);
		}
	}

	public String getStrTotalTime() {
		return strTotalTime;
	}

	/**
	 * Overwrites the formatted value directly, without touching totalTime.
	 */
	public void setStrTotalTime(String strTotalTime) {
		this.strTotalTime = strTotalTime;
	}

	public String getStrBackendTime() {
		return strBackendTime;
	}

	public void setStrBackendTime(String strBackendTime) {
		this.strBackendTime = strBackendTime;
	}

	public String getStrRenderingTime() {
		return strRenderingTime;
	}

	public void setStrRenderingTime(String strRenderingTime) {
		this.strRenderingTime = strRenderingTime;
	}
	
	/**
	 * Computed on each call as total minus backend minus rendering; for 900, 300 and 400 it
	 * formats 200. Calling validate first keeps this from going below zero.
	 */
	public String getStrNetworkTime() {
		return TimeUtil.getTime(totalTime - backendTime - renderingTime);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getSlowDesc() {
		return slowDesc;
	}

	public void setSlowDesc(String slowDesc) {
		this.slowDesc = slowDesc;
	}
	
}
