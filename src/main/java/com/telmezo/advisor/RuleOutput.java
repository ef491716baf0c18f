/*
 * Collects recommendations in a synchronized list with no node attached, and carries a boolean
 * test flag that callers set and read.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuleOutput implements Recommend {
	/**
	 * Individual adds and gets are synchronized. Iterating over the list still needs a
	 * synchronized block on the list.
	 */
	List<String> list = Collections.synchronizedList(new  ArrayList<String>());
	boolean test  = false;
	
	public void addRecommendation(String recommendation) {
		list.add(recommendation);
		Log.logInternalMessage("Recommendation Added: " + recommendation, 1);
	}

	/**
	 * Returns the live list itself, so the caller sees later recommendations and can change the
	 * contents.
	 */
	public List<String> getRecommendation(){
		Log.logMessage("returning list value ");
		return list;
	}
	
	public void setTestValue(boolean b)
	{
		test = b;
	}

	public boolean getTestValue()
	{
		
		return test;
	
	}


}
