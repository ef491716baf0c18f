/*
 * Holds one server within a run: the server name, a RunServerName Anchar string, and two arrays of
 * MbeanTypeAndRecommendationbean, plain and cR. ListOFRunsAndServerRecommendationbean holds arrays
 * of these, and each type entry nests mbean-name entries below it.
 */
package com.telmezo.advisor.dynamic.beans;

public class ServerNameAndRecommendationbean {
	private String serverName;
	private String RunServerNameAnchar;
	private MbeanTypeAndRecommendationbean[] mbeanTypeAndRecommendationbean;
	/**
	 * Both arrays are stored by reference, and the setters keep whatever array the caller passes,
	 * null included.
	 */
	private MbeanTypeAndRecommendationbean[] cRmbeanTypeAndRecommendationbean;
	
	public MbeanTypeAndRecommendationbean[] getMbeanTypeAndRecommendationbean() {
		return mbeanTypeAndRecommendationbean;
	}
	public void setMbeanTypeAndRecommendationbean(
			MbeanTypeAndRecommendationbean[] mbeanTypeAndRecommendationbean) {
		this.mbeanTypeAndRecommendationbean = mbeanTypeAndRecommendationbean;
	}
	
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getRunServerNameAnchar() {
		return RunServerNameAnchar;
	}
	public void setRunServerNameAnchar(String runServerNameAnchar) {
		RunServerNameAnchar = runServerNameAnchar;
	}
	public MbeanTypeAndRecommendationbean[] getCRmbeanTypeAndRecommendationbean() {
		return cRmbeanTypeAndRecommendationbean;
	}
	public void setCRmbeanTypeAndRecommendationbean(
			MbeanTypeAndRecommendationbean[] rmbeanTypeAndRecommendationbean) {
		cRmbeanTypeAndRecommendationbean = rmbeanTypeAndRecommendationbean;
	}
	
}
