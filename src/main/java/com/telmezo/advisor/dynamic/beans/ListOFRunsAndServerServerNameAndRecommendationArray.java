/*
 * Flatter run bean that pairs a run label and a RunAndServerName Anchar string with an array of
 * ServerNameAndRecommendationArray entries, each holding recommendation details directly instead
 * of nesting mbean types.
 */
package com.telmezo.advisor.dynamic.beans;

public class ListOFRunsAndServerServerNameAndRecommendationArray {
	public String getRun() {
		return run;
	}
	public void setRun(String run) {
		this.run = run;
	}
	public ServerNameAndRecommendationArray[] getServerNameAndRecommendationArray() {
		return serverNameAndRecommendationArray;
	}
	public void setServerNameAndRecommendationArray(
			ServerNameAndRecommendationArray[] serverNameAndRecommendationArray) {
		this.serverNameAndRecommendationArray = serverNameAndRecommendationArray;
	}
	/**
	 * The fields sit after the accessors, and run starts null as it would by default.
	 */
	private String run = null;
	private ServerNameAndRecommendationArray[] serverNameAndRecommendationArray;
	private String runAndServerNameAnchar;
	public String getRunAndServerNameAnchar() {
		return runAndServerNameAnchar;
	}
	public void setRunAndServerNameAnchar(String runAndServerNameAnchar) {
		this.runAndServerNameAnchar = runAndServerNameAnchar;
	}
	
}
