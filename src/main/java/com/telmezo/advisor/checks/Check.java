/*
 * Result of one Java knom (custom check) on one MBean: the check's topic, the description its
 * detect method returned, and the server, MBean type and MBean name it was found on.
 */
package com.telmezo.advisor.checks;

public class Check {
	private String topic;
	private String description;
	private String serverName;
	private String mBeanType;
	private String mBeanName;
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getMBeanType() {
		return mBeanType;
	}
	public void setMBeanType(String mBeanType) {
		this.mBeanType = mBeanType;
	}
	public String getMBeanName() {
		return mBeanName;
	}
	public void setMBeanName(String mBeanName) {
		this.mBeanName = mBeanName;
	}
}
