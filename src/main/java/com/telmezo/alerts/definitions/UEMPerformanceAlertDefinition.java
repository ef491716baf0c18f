/*
 * Alert definition that reads all seven abstract values from XML attributes. These include the
 * location attributes city, countryCode and region, in that exact casing. Any attribute missing
 * from the element gives null.
 */
package com.telmezo.alerts.definitions;

public class UEMPerformanceAlertDefinition extends AlertDefinition {

	public UEMPerformanceAlertDefinition(String xml) {
		super(xml);
	}

	@Override
	public String getProperty() {
		return getAttribute("property");
	}

	@Override
	public String getCondition() {
		return getAttribute("condition");
	}

	@Override
	public String getCheckVal() {
		return getAttribute("checkval");
	}

	@Override
	public String getInterval() {
		return getAttribute("interval");
	}

	@Override
	public String getCity() {
		return getAttribute("city");
	}

	@Override
	public String getCountryCode() {
		return getAttribute("countryCode");
	}

	@Override
	public String getRegion() {
		return getAttribute("region");
	}
}
