/*
 * Carries one property of an MBean on a server with two values side by side. Both values start as
 * empty strings, and the full constructor keeps that default when it is given null. The
 * no-argument constructor and the setters let a caller fill the bean field by field instead.
 */
package com.telmezo.reports.BeanClasses;

public class BlackBoxComparisonBean {

	private String serverName = null;
	private String mbeanType = null;
	private String mbeanName = null;
	private String property = null;
	private String valueFirst = "";
	private String valueSecond = "";
	
	public BlackBoxComparisonBean (String serverName, String mbeanType, String mbeanName, String property, String valueFirst, String valueSecond) {
		this.serverName = serverName;
		this.mbeanType = mbeanType;
		this.mbeanName = mbeanName;
		this.property = property;	
		// Skipping null leaves the empty-string default in place; for example, passing (…, null,
		// "5") gives valueFirst "" and valueSecond "5".
		if(null != valueFirst){
			this.valueFirst = valueFirst;
		}
		if(null != valueSecond){
			this.valueSecond = valueSecond;		
		}
	
	}

	public BlackBoxComparisonBean () {

	}
	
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

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getValueFirst() {
		return valueFirst;
	}

	/**
	 * Unlike the constructor, this setter stores null as given, so getValueFirst returns null
	 * after setValueFirst(null); setValueSecond behaves the same way.
	 */
	public void setValueFirst(String valueFirst) {
		this.valueFirst = valueFirst;
	}

	public String getValueSecond() {
		return valueSecond;
	}

	public void setValueSecond(String valueSecond) {
		this.valueSecond = valueSecond;
	}
	
	
}
