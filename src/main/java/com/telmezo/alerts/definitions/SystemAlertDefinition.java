/*
 * Builds its own XML from constructor arguments instead of receiving it. Priority is fixed at
 * Medium, and the short form also sets disfixed and disack to true with an empty desc. The four
 * abstract getters always return null here, so the condition written by the longer constructor can
 * only be read through getAttribute.
 */
package com.telmezo.alerts.definitions;

import org.apache.commons.lang.StringEscapeUtils;

public class SystemAlertDefinition extends AlertDefinition {

	public SystemAlertDefinition(String userId, String name, String server, String subSystem) {
		super("<data name=\"" + StringEscapeUtils.escapeXml(name) + "\"" + " desc=\"\" disfixed=\"true\" disack=\"true\" priority=\"Medium\" server=\"" + server + "\" subsystem=\""
				+ subSystem + "\"/>");
		// The user id is not part of the XML, so it is kept in the field.
		this.setUserId(userId);
	}

	public SystemAlertDefinition(String userId, String name, String server, String subSystem, boolean disack, boolean disfixed, String desc, String condition) {
		super("<data name=\"" + StringEscapeUtils.escapeXml(name) + "\"" + " desc=\"" + StringEscapeUtils.escapeXml(desc) + "\" disfixed=\"" + disfixed + "\" condition=\"" + StringEscapeUtils.escapeXml(condition) + "\" disack=\""
				+ disack + "\" priority=\"Medium\" server=\"" + server + "\" subsystem=\""
				+ subSystem + "\"/>");
		this.setUserId(userId);
	}

	@Override
	public String getProperty() {
		return null;
	}

	@Override
	public String getCondition() {
		return null;
	}

	@Override
	public String getCheckVal() {
		return null;
	}

	@Override
	public String getInterval() {
		return null;
	}
	
}
