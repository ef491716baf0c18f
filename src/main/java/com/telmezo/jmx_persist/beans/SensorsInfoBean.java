/*
 * Mutable holder for one row of sensor data: type, name, property and value strings plus
 * dashboard, server, timing and pause fields. Each field has a plain getter and setter that stores
 * or returns the value with no checks, conversion or copying.
 */
package com.telmezo.jmx_persist.beans;

import java.sql.Timestamp;

public class SensorsInfoBean {
	
	/**
	 * Fields have package access, so code in this package can read or write them without the
	 * accessors; every field starts null except paused, which starts false.
	 */
	String mbeanType;
    String mbeanName;
    String propertyName;
    String propertyValue;
    String dashboard;
    String serverName;
    String serverURL;
    String rl;
    /**
     * Held as text, so any numeric reading of the interval is up to the caller.
     */
    String load_interval;
    /**
     * A java.sql.Timestamp, so it can hold sub-millisecond precision; null until setLastCheck is
     * called.
     */
    Timestamp lastCheck;
    boolean paused;
    
    public String getMbeanName() {
		return mbeanName;
	}
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getPropertyValue() {
		return propertyValue;
	}
	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
	public String getDashboard() {
		return dashboard;
	}
	public void setDashboard(String dashboard) {
		this.dashboard = dashboard;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getServerURL() {
		return serverURL;
	}
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	public String getRl() {
		return rl;
	}
	public void setRl(String rl) {
		this.rl = rl;
	}
	public String getLoad_interval() {
		return load_interval;
	}
	public void setLoad_interval(String load_interval) {
		this.load_interval = load_interval;
	}
	public Timestamp getLastCheck() {
		return lastCheck;
	}
	public void setLastCheck(Timestamp lastCheck) {
		this.lastCheck = lastCheck;
	}
	
	/**
	 * Boolean property uses the is-prefixed getter that the JavaBeans convention expects for
	 * boolean fields.
	 */
	public boolean isPaused() {
		return paused;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

}
