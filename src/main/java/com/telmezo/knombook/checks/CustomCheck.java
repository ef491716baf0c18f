/*
 * Immutable value holder for one custom check: rule name, topic, implementing class, two MBean
 * type strings and jar name. The XML writers read these fields back when they produce each
 * custom-check element.
 */
package com.telmezo.knombook.checks;

public class CustomCheck {
private String ruleName;
private String checkTopic;
private String ruleClassName;
private String mBeanType;
private String mBeanTypeD;
private String ruleJarFileName;
	/**
	 * beanType and beanTypeD fill mBeanType and mBeanTypeD. No argument is checked, so a null is
	 * stored and later written as the text null.
	 */
	public CustomCheck(String ruleName, String checkTopic, String ruleClassName, String beanType,
			String beanTypeD, String ruleJarFileName){
		this.ruleName = ruleName;
		this.checkTopic = checkTopic;
		this.ruleClassName = ruleClassName;
		this.mBeanType = beanType;
		this.mBeanTypeD = beanTypeD;
		this.ruleJarFileName = ruleJarFileName;
	}
	public String getRuleJarFileName() {
		return ruleJarFileName;
	}
	public String getRuleClassName() {
		return ruleClassName;
	}
	public String getRuleName() {
		return ruleName;
	}
	public String getMBeanType() {
		return mBeanType;
	}
	public String getMBeanTypeD() {
		return mBeanTypeD;
	}
	public String getCheckTopic() {
		return checkTopic;
	}

}
