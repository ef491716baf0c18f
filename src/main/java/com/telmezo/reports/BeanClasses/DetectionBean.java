/*
 * Pairs an MBean property and its value on a server with a problem text, a Timestamp and a status.
 * The constructor sets all eight fields and only getters follow, so any later change goes through
 * the public fields.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

// Class to hold each row fetched for repeating mbean properties
public class DetectionBean {

	public String serverName = null;
	public String mBeanType = null;
	public String mBeanName = null;
	public String property = null;
	public String propertyValue = null;
	public String problem = null;
	public Timestamp dt = null;
	public String status = null;

	/**
	 * Arguments come in field order: server, MBean type and name, then property and value, then
	 * problem, Timestamp and status. Swapping two adjacent String arguments still compiles without
	 * error.
	 */
	public DetectionBean(String serverName, String mBeanType,
			String mBeanName, String property, String propertyValue, String problem,
			Timestamp dt,String status) {

		this.serverName = serverName;
		this.mBeanType = mBeanType;
		this.mBeanName = mBeanName;
		this.property = property;
		this.propertyValue = propertyValue;
		this.problem = problem;
		this.dt = dt;
		this.status = status;
	}

	
	
	public String getStatus() {
		return status;
	}

	public Timestamp getDt() {
		return dt;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public String getProperty() {
		return property;
	}

	public String getMBeanType() {
		return mBeanType;
	}

	public String getMBeanName() {
		return mBeanName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getProblem() {
		return problem;
	}

}
