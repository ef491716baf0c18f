/*
 * Collects recommendations for one rule node and exposes that node's attributes. The rule name is
 * taken from the "Name" attribute at construction, and recommendations added through Recommend are
 * appended to a synchronized list that getRecommendation returns.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RuleInteractor implements Recommend {
	/**
	 * The wrapper makes each add and get atomic. Iterating the list still requires synchronizing
	 * on the list itself.
	 */
	List list = Collections.synchronizedList(new  ArrayList());

	Node node;
	Node subnode = null;
	NamedNodeMap namedNM = null;
	String name = null;
	boolean test  = false;

	public RuleInteractor(Node n)
	{
		node = n;
		namedNM = n.getAttributes();
		name = namedNM.getNamedItem("Name").getNodeValue();
		Log.logMessage("RuleInterActor Created" + name, Log.INFO);
	}

	public String getProperty(String property_name){
		subnode = namedNM.getNamedItem(property_name);
		// Unlike RuleInput, a missing attribute reads as "true", so an absent attribute behaves
		// like one set to "true".
		if(subnode == null)
			return "true";
		return subnode.getNodeValue();
	}

	public void addRecommendation(String recommendation) {
		list.add(recommendation);
		Log.logMessage("Recommendation Added: " + recommendation, Log.INFO);
	}

	public List getRecommendation(){
		Log.logMessage("returning list value ");
		// The live list is returned, not a copy, so later additions show up in the caller's
		// reference.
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
