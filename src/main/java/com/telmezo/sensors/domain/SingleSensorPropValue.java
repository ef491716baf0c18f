/*
 * Carries one reading: a timestamp, the server and mbean type, name and property it came from, and
 * the read value. MultiSensorPropValue copies these fields into one of its numbered slots.
 */
package com.telmezo.sensors.domain;

import java.sql.Timestamp;

public class SingleSensorPropValue {
	int mpi_rl;
	Timestamp dt ;
	String server;
	String mbeanType;
	String mbeanName;
	String mbeanProperty;
	/**
	 * Boxed, so it stays null until set.
	 */
	Long mbeanValue;

	public int getMpi_rl() {
		return mpi_rl;
	}


	public void setMpi_rl(int mpi_rl) {
		this.mpi_rl = mpi_rl;
	}


	/**
	 * Overloaded with the long setter below; both store into the same field, and a primitive
	 * argument picks the long version.
	 */
	public void setMbeanValue(Long mbeanValue) {
		this.mbeanValue = mbeanValue;
	}


	public Timestamp getDt() {
		return dt;
	}
	
	
	public void setDt(Timestamp dt) {
		this.dt = dt;
	}
	
	
	public String getServer() {
		return server;
	}
	
	
	public void setServer(String server) {
		this.server = server;
	}
	
	
	public String getMbeanType() {
		return mbeanType;
	}
	
	
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
	
	
	public String getMbeanName() {
		return mbeanName;
	}
	
	
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}
	
	
	public String getMbeanProperty() {
		return mbeanProperty;
	}
	
	
	public void setMbeanProperty(String mbeanProperty) {
		this.mbeanProperty = mbeanProperty;
	}
	
	
	/**
	 * Unboxes the field, so it throws NullPointerException if no value was ever set.
	 */
	public long getMbeanValue() {
		return mbeanValue;
	}
	
	
	public void setMbeanValue(long mbeanValue) {
		this.mbeanValue = mbeanValue;
	}
	
}
