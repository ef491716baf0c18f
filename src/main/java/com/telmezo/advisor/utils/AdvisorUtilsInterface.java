/*
 * Declares three advisor operations keyed by a check topic, a WLTuneEngine and an execution time:
 * one returns an int, and two return lists of custom check and custom MBean check recommendations.
 */
package com.telmezo.advisor.utils;

import com.telmezo.wltune.WLTuneEngine;

import java.sql.Timestamp;
import java.util.List;

import javax.naming.InitialContext;

public interface AdvisorUtilsInterface {
	public int getAllChecksRecommendations(
			String checkTopic,WLTuneEngine engine,Timestamp checksexecutiontime);
	public List getGereralCustomChecksRuleRecommendations(String checkTopic,
			WLTuneEngine engine, Timestamp checkexecutiontime,
			InitialContext initialcontext, String serverpath);
	
	
	public List getCustomMBeanChecksRuleRecommendations(String topic,
			WLTuneEngine engine, Timestamp checkexecutiontime);

}
