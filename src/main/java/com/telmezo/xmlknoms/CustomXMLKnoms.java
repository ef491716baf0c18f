/*
 * Carries one rule entry: two MBean types, a topic, recommendation text, and two raw lists of
 * conditions and attribute reads. Values are set only through the constructor, with no setters.
 */
package com.telmezo.xmlknoms;

import java.util.List;

public class CustomXMLKnoms {

	String mbeanType;
	String mbeanType1;
	String topic;
	String recommendation;
	
	List conditionArrayList;
	List recommendationGetAttArrayList;
	
	/**
	 * The list references are stored as given, not copied, so any change the caller makes to them
	 * later shows through the getters.
	 */
	public CustomXMLKnoms(String mbeanType, String mbeanType1, String topic, String recommendation, List conditionArrayList, List recommendationGetAttArrayList) {
		this.mbeanType = mbeanType;
		this.mbeanType1 = mbeanType1;
		this.topic = topic;
		this.recommendation = recommendation;
		this.conditionArrayList = conditionArrayList;
		this.recommendationGetAttArrayList = recommendationGetAttArrayList;
	}
	

	public List getRecommendationGetAttArrayList() {
		return recommendationGetAttArrayList;
	}
	public List getConditionArrayList() {
		return conditionArrayList;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public String getMbeanType1() {
		return mbeanType1;
	}
	public String getRecommendation() {
		return recommendation;
	}
	public String getTopic() {
		return topic;
	}
	
}
