/*
 * Holds five text values, rl, mbeanType, mbeanName, serverName and topic, with a getter and setter
 * for each. Unlike CustomCheck and CustomGeneralCheck, its fields can be changed after
 * construction, and it is not Serializable.
 */
package com.telmezo.advisor.checks;

public class CustomKnomFixedInfoBean {
	private String rl;
	private String mbeanType;
	private String mbeanName;
	private String serverName;
	private String topic;
	
	/**
	 * Arguments are stored in the order given with no checks, so null values are kept.
	 */
	public CustomKnomFixedInfoBean(String rl, String mbeanType, String mbeanName, String serverName, String topic){
		this.rl = rl;
		this.mbeanType = mbeanType;
		this.mbeanName = mbeanName;
		this.serverName = serverName;
		this.topic = topic;
	}



	/**
	 * @return Returns the mbeanName.
	 */
	public String getMbeanName() {
		return mbeanName;
	}



	/**
	 * @param mbeanName The mbeanName to set.
	 */
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}



	/**
	 * @return Returns the mbeanType.
	 */
	public String getMbeanType() {
		return mbeanType;
	}



	/**
	 * @param mbeanType The mbeanType to set.
	 */
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}



	/**
	 * @return Returns the rl.
	 */
	public String getRl() {
		return rl;
	}



	/**
	 * @param rl The rl to set.
	 */
	public void setRl(String rl) {
		this.rl = rl;
	}



	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return serverName;
	}



	/**
	 * @param serverName The serverName to set.
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}



	/**
	 * @return Returns the topic.
	 */
	public String getTopic() {
		return topic;
	}



	/**
	 * @param topic The topic to set.
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}
	
	
}
