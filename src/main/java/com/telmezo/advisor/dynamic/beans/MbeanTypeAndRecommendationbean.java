/*
 * Holds one mbean type within a server of a run: the type name, a RunServerNameMbeanType Anchar
 * string, and two arrays of MBeanNameAndRecommendationbean, plain and cR. It sits between
 * ServerNameAndRecommendationbean above and the mbean-name entries below, so a full path reads
 * run, server, type, name, detail.
 */
package com.telmezo.advisor.dynamic.beans;

public class MbeanTypeAndRecommendationbean {
	private String runServerNameMbeanTypeAnchar;
	private String mbeanType;
	private MBeanNameAndRecommendationbean[] mbeanNameAndRecommendationbean;
	/**
	 * Both arrays are null until set, and no accessor supplies an empty default, so readers must
	 * check for null.
	 */
	private MBeanNameAndRecommendationbean[] cRmbeanNameAndRecommendationbean;
	public MBeanNameAndRecommendationbean[] getMbeanNameAndRecommendationbean() {
		return mbeanNameAndRecommendationbean;
	}
	
	public void setMbeanNameAndRecommendationbean(
			MBeanNameAndRecommendationbean[] mbeanNameAndRecommendationbean) {
		this.mbeanNameAndRecommendationbean = mbeanNameAndRecommendationbean;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
	public MBeanNameAndRecommendationbean[] getCRmbeanNameAndRecommendationbean() {
		return cRmbeanNameAndRecommendationbean;
	}
	public void setCRmbeanNameAndRecommendationbean(
			MBeanNameAndRecommendationbean[] rmbeanNameAndRecommendationbean) {
		cRmbeanNameAndRecommendationbean = rmbeanNameAndRecommendationbean;
	}
	public String getRunServerNameMbeanTypeAnchar() {
		return runServerNameMbeanTypeAnchar;
	}
	public void setRunServerNameMbeanTypeAnchar(String runServerNameMbeanTypeAnchar) {
		this.runServerNameMbeanTypeAnchar = runServerNameMbeanTypeAnchar;
	}
	
}
