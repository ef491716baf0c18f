/*
 * One stored recommendation as the advisor screens and charts list it: its topic and its text.
 */
package com.telmezo.advisor.dynamic.beans;

public class RecommendationDetail {
	private String topic;
	private String recommendation;
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getRecommendation() {
		return recommendation;
	}
	public void setRecommendation(String recommendation) {
		this.recommendation = recommendation;
	}
}
