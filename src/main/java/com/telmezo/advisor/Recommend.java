/*
 * Defines how rule code hands a text recommendation to a collector. RuleInteractor and RuleOutput
 * implement it by appending to a synchronized list.
 */
package com.telmezo.advisor;

public interface Recommend {
	
	public void addRecommendation(String recommendation);

}
