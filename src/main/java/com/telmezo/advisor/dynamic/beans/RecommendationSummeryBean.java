/*
 * Sums up one advisor run by kind of recommendation: separate standard and patch counts, a list of
 * server names, and one map per kind named for mbean types. Each field is set and read on its own,
 * and nothing here ties a count to the size of its map.
 */
package com.telmezo.advisor.dynamic.beans;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendationSummeryBean {
	private String advisorRun;
	/**
	 * Both counts start at 0 until their setters are called.
	 */
	private int standardRecommendationCount;
	private int patchRecommendationCount;
	/**
	 * The raw ArrayList and HashMap declare no element types, so callers must cast whatever they
	 * read out of them.
	 */
	private ArrayList serverName;
	
	private HashMap patchMBeanTypeSummery;
	private HashMap standardMBeanTypeSummery;
	public String getAdvisorRun() {
		return advisorRun;
	}
	public void setAdvisorRun(String advisorRun) {
		this.advisorRun = advisorRun;
	}
	public HashMap getPatchMBeanTypeSummery() {
		return patchMBeanTypeSummery;
	}
	public void setPatchMBeanTypeSummery(HashMap patchMBeanTypeSummery) {
		this.patchMBeanTypeSummery = patchMBeanTypeSummery;
	}
	public int getPatchRecommendationCount() {
		return patchRecommendationCount;
	}
	public void setPatchRecommendationCount(int patchRecommendationCount) {
		this.patchRecommendationCount = patchRecommendationCount;
	}
	public ArrayList getServerName() {
		return serverName;
	}
	public void setServerName(ArrayList serverName) {
		this.serverName = serverName;
	}
	public HashMap getStandardMBeanTypeSummery() {
		return standardMBeanTypeSummery;
	}
	public void setStandardMBeanTypeSummery(HashMap standardMBeanTypeSummery) {
		this.standardMBeanTypeSummery = standardMBeanTypeSummery;
	}
	public int getStandardRecommendationCount() {
		return standardRecommendationCount;
	}
	public void setStandardRecommendationCount(int standardRecommendationCount) {
		this.standardRecommendationCount = standardRecommendationCount;
	}
	

}
