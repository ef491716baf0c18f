/*
 * Records one advisor run, filled by RunAdvisorService and turned into XML by XStream: whether the
 * caller was authorized, how many aspects were examined, the recommendation count, a
 * string-to-string count map, a run id, a message and whether knowledge is present. XStream writes
 * each field under its own name, so renaming a field changes the XML that clients read.
 */
package com.telmezo.advisor.service;

import java.util.HashMap;

public class AdvisorSummeryBean {
    /**
     * Starts as an empty map so the getter returns a map until a setter replaces it.
     */
    private HashMap<String, String> summeryCountMap = new HashMap<String, String>();
    private boolean isAuthorized;
    private int examinedAspectsCount;
    private int recommCount;
    private String runid;
    private String message;
    private boolean isKnowledgePresent;
    
	public boolean isKnowledgePresent() {
		return isKnowledgePresent;
	}
	public void setKnowledgePresent(boolean isKnowledgePresent) {
		this.isKnowledgePresent = isKnowledgePresent;
	}
	public int getExaminedAspectsCount() {
		return examinedAspectsCount;
	}
	public void setExaminedAspectsCount(int examinedAspectsCount) {
		this.examinedAspectsCount = examinedAspectsCount;
	}
	public boolean isAuthorized() {
		return isAuthorized;
	}
	public void setAuthorized(boolean isAuthorized) {
		this.isAuthorized = isAuthorized;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getRecommCount() {
		return recommCount;
	}
	public void setRecommCount(int recommCount) {
		this.recommCount = recommCount;
	}
	public String getRunid() {
		return runid;
	}
	public void setRunid(String runid) {
		this.runid = runid;
	}
    public HashMap<String, String> getSummeryCountMap() {
    	return summeryCountMap;
    }
    public void setSummeryCountMap(HashMap<String, String> summeryCountMap) {
    	this.summeryCountMap = summeryCountMap;
    }

}
