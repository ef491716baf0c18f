/*
 * Concrete definition that reads property, condition, check value, interval and type from
 * same-named attributes of the parsed XML, each null when absent.
 */
package com.telmezo.alerts.definitions;

public class ErrorAlertDefinition extends AlertDefinition {

	public ErrorAlertDefinition(String xml) {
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
