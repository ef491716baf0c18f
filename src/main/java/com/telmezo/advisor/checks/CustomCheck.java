/*
 * Holds the five text fields of one MBean check, which the check writers emit as the attributes of
 * one custom-check element. Values are set only by the constructor, and the class is Serializable.
 */
package com.telmezo.advisor.checks;

import java.io.Serializable;

public class CustomCheck implements Serializable{
		
	private String ruleName;
	private String checkTopic;
	private String ruleClassName;
	private String mBeanType;
	private String ruleJarFileName;
	
	/**
	 * The beanType argument is stored as mBeanType and is written as the check-MBeanType
	 * attribute; null arguments are kept as given.
	 */
	public CustomCheck(String ruleName, String checkTopic, String ruleClassName, String beanType, String ruleJarFileName){
		this.ruleName = ruleName;
		this.checkTopic = checkTopic;
		this.ruleClassName = ruleClassName;
		this.mBeanType = beanType;		
		this.ruleJarFileName = ruleJarFileName;		
	}
	
	public String getRuleJarFileName(){
		return this.ruleJarFileName;
	}
	
	public String getRuleClassName(){
		return this.ruleClassName;
	}
	
	public String getRuleName(){
		return this.ruleName;
	}
	
	public String getMBeanType(){
		return this.mBeanType;
	}	
	
	public String getCheckTopic(){
		return this.checkTopic;
	}	
}
