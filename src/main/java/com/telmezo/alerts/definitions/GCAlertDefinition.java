/*
 * Reads property, condition, checkval, interval and type from same-named attributes of the parsed
 * XML, returning null for any that are missing.
 */
package com.telmezo.alerts.definitions;

public class GCAlertDefinition extends AlertDefinition{

	public GCAlertDefinition(String xml) {
		super(xml);
		
	}
	public String getProperty() {
		return getAttribute("property");
	}

	public String getCondition() {
		return getAttribute("condition");
	}

	public String getCheckVal() {
		return getAttribute("checkval");
	}
	
	public String getInterval() {
		return getAttribute("interval");
	}
	
	public String getType() {
		return getAttribute("type");
	}

}
