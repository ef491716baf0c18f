/*
 * Read-only holder for one recommendation: server name, bean type, area, text, topic and date. The
 * constructor sets them once and the getters return them, with no setters or checks, so nulls pass
 * straight through.
 */
package com.telmezo.advisor.dynamic;

public class AdviosrRecommendation {

    private String serverName;
    
    private String mBeanType;

	private String recommendationArea;

	private String recommendation;

	private String topic;

	/**
	 * Kept as the string given; no date format is parsed or checked.
	 */
	private String date;
	
   

	/**
	 * @param serverName
	 * @param beanType
	 * @param recommendationArea 
	 * @param recommendation
	 * @param topic
	 * @param date
	 */
	public AdviosrRecommendation(String serverName, String beanType,String recommendationArea,
			String recommendation, String topic, String date) {
		this.serverName = serverName;
		this.mBeanType = beanType;
		this.recommendationArea = recommendationArea;
		this.recommendation = recommendation;
		this.topic = topic;
		this.date = date;
	}

	public String getMBeanType(){
		return this.mBeanType;
	}
	
	public String getRecommendation(){
		return this.recommendation;
	}
	
	public String getRecommendationArea(){
		return this.recommendationArea;
	}
	
	public String getServerName() {
		return serverName;
	}

	public String getTopic() {
		return topic;
	}

	public String getDate() {
		return date;
	}

}
