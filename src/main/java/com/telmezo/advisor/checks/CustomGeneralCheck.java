/*
 * Holds the four text fields of a check that has no MBean type, written as one custom-check
 * element without a check-MBeanType attribute. Values are set only by the constructor, and the
 * class is Serializable.
 */
package com.telmezo.advisor.checks;

import java.io.Serializable;

public class CustomGeneralCheck implements Serializable{
		
	private String ruleName;
	private String checkTopic;
	private String ruleClassName;
	private String ruleJarFileName;
	
	/**
	 * Arguments are stored as given, including null, which the writers output as the text null.
	 */
	public CustomGeneralCheck(String ruleName, String checkTopic, String ruleClassName, String ruleJarFileName){
		this.ruleName = ruleName;
		this.checkTopic = checkTopic;
		this.ruleClassName = ruleClassName;		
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
	
	public String getCheckTopic(){
		return this.checkTopic;
	}	
}
