/*
 * Pairs one server name with its array of RecommendationDetail, the leaf level held by
 * ListOFRunsAndServerServerNameAndRecommendationArray.
 */
package com.telmezo.advisor.dynamic.beans;

public class ServerNameAndRecommendationArray {
	private String serverName;
	/**
	 * Stored by reference and left null until set.
	 */
	private RecommendationDetail[] recommendationDetail;
	public RecommendationDetail[] getRecommendationDetail() {
		return recommendationDetail;
	}
	public void setRecommendationDetail(RecommendationDetail[] recommendationDetail) {
		this.recommendationDetail = recommendationDetail;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
}
