/*
 * Builds HTML option lists by concatenating strings: one from the distinct applications known to
 * ServerRuntimeService, and one from TimeUtil's time ranges.
 */
package com.telmezo.utils;

import com.telmezo.config.service.ServerRuntimeService;

public class HtmlUtil {

	public static String getAppItems() {
		String html = "<option value=\"\">All</option>";
		for (String app:ServerRuntimeService.getInstance().getDistinctApps()) {
			html += 
				"\n<option value=\"" + app + "\">" + app + "</option>";
		}
		return html;
	}
	public static String getTimeRangeItems(String selectedKey) {
		String html = "";
		
		for (TimeUtil.TimeRange tr:TimeUtil.getTimeRangeList()) {
			html += "\n<option value=\"" + tr.key + "\"";
			// The key comparison ignores case, and a null selectedKey leaves every option
			// unselected.
			if (selectedKey!=null && tr.key.equalsIgnoreCase(selectedKey)) {
				html += " selected";
			}
			html += ">" + tr.label1 + "</option>";
		}
		return html;
	}
}
