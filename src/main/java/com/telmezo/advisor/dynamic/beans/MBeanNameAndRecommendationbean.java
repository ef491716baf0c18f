/*
 * Deepest named level of the run tree: one mbean name with two arrays of RecommendationDetail, a
 * plain one and a cR one, filled and read through plain setters and getters.
 */
package com.telmezo.advisor.dynamic.beans;

public class MBeanNameAndRecommendationbean {
	private String mbeanName;
	private RecommendationDetail[] recommendationDetail;
	private RecommendationDetail[] cRrecommendationDetail;
	public String getMbeanName() {
		return mbeanName;
	}
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}
	public RecommendationDetail[] getRecommendationDetail() {
		return recommendationDetail;
	}
	public void setRecommendationDetail(
			RecommendationDetail[] recommendationDetail) {
		this.recommendationDetail = recommendationDetail;
	}
	public RecommendationDetail[] getCRrecommendationDetail() {
		return cRrecommendationDetail;
	}
	/**
	 * The parameter name drops the c, but the setter writes the cR field.
	 */
	public void setCRrecommendationDetail(
			RecommendationDetail[] rrecommendationDetail) {
		cRrecommendationDetail = rrecommendationDetail;
	}
	
}
