/*
 * Wraps a DOM node describing a rule. It reads the node's "Name" attribute at construction and
 * looks up other attributes by name, and it holds a boolean test flag that callers set and read.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RuleInput{
	Node node;
	Node subnode = null;
	NamedNodeMap namedNM = null;
	String name = null;
	boolean test  = false;

	public RuleInput(Node n)
	{
		node = n;
		namedNM = n.getAttributes();
		// getNamedItem returns null when there is no "Name" attribute, so constructing from such a
		// node throws a NullPointerException. The same happens if the node has no attributes at
		// all.
		name = namedNM.getNamedItem("Name").getNodeValue();
		Log.logMessage("RuleInterActor Created" + name, Log.INFO);
	}

	public String getProperty(String property_name){
		subnode = namedNM.getNamedItem(property_name);
		// A missing attribute yields the literal "notfound" instead of null, so callers compare
		// against that string.
		if(subnode == null)
			return "notfound";
		return subnode.getNodeValue();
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
