/*
 * Reads property, condition, checkval and interval from the parsed XML attributes; unlike the
 * error and GC definitions, it has no type getter.
 */
package com.telmezo.alerts.definitions;

public class PlatformDefinition extends AlertDefinition {

	public PlatformDefinition(String xml) {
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

}
