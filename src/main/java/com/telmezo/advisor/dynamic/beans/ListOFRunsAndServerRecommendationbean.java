/*
 * Holds one advisor run's results as the root of a tree: a run label, an Anchar string, a total
 * count, and two arrays of per-server entries, one plain and one with the cR prefix. Each server
 * entry nests mbean-type entries in turn, so callers walk run, then server, then type.
 */
package com.telmezo.advisor.dynamic.beans;

public class ListOFRunsAndServerRecommendationbean {
	private String run = null;
	private String runAnchar;
	private int totalRecommendation;
	/**
	 * Setters store the caller's array reference, so later changes to that array show through the
	 * getters.
	 */
	private ServerNameAndRecommendationbean[] serverNameAndRecommendationbean;
	private ServerNameAndRecommendationbean[] cRserverNameAndRecommendationbean;
	public int getTotalRecommendation() {
		return totalRecommendation;
	}
	public void setTotalRecommendation(int totalRecommendation) {
		this.totalRecommendation = totalRecommendation;
	}
	public String getRunAnchar() {
		return runAnchar;
	}
	public void setRunAnchar(String runAnchar) {
		this.runAnchar = runAnchar;
	}
	public String getRun() {
		return run;
	}
	public void setRun(String run) {
		this.run = run;
	}
	public ServerNameAndRecommendationbean[] getServerNameAndRecommendationbean() {
		return serverNameAndRecommendationbean;
	}
	public void setServerNameAndRecommendationbean(
			ServerNameAndRecommendationbean[] serverNameAndRecommendationbean) {
		this.serverNameAndRecommendationbean = serverNameAndRecommendationbean;
	}
	public ServerNameAndRecommendationbean[] getCRserverNameAndRecommendationbean() {
		return cRserverNameAndRecommendationbean;
	}
	public void setCRserverNameAndRecommendationbean(
			ServerNameAndRecommendationbean[] rserverNameAndRecommendationbean) {
		cRserverNameAndRecommendationbean = rserverNameAndRecommendationbean;
	}
	

}
