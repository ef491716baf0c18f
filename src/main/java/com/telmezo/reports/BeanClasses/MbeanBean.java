/*
 * Holds one sample of an MBean property: its name, a Long value, an Integer mpi_rl and two
 * Timestamps, dt and sessionId. The value and mpi_rl are boxed types, so either may be null. The
 * value's getter sits among the field declarations but reads the same field.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

public class MbeanBean {
	
	public Timestamp dt = null;
	public Long propertyValue = null;

	public Long getPropertyValue() {
		return propertyValue;
	}

	public Integer mpi_rl = null;
	public String property = null;
	public Timestamp sessionId = null;
	public MbeanBean(Timestamp dt, Long propertyValue, Integer mpi_rl, String property, Timestamp sessionId) {
		this.dt = dt;
		this.propertyValue = propertyValue;
		this.mpi_rl = mpi_rl;
		this.property = property;
		this.sessionId = sessionId;
	}
	public Timestamp getDt() {
		return dt;
	}
	public Integer getMpi_rl() {
		return mpi_rl;
	}
	public String getProperty() {
		return property;
	}
	public Timestamp getSessionId() {
		return sessionId;
	}


}
