/*
 * Keeps two header text variables in step with the current row and hides groups that have no data.
 * Every page, column, group and detail callback rebuilds GroupHeader from serverName and dt, and
 * GroupSubHeader from MBeanType. Whichever callback runs last before a band prints decides the
 * text. Only afterGroupInit sets showGroup, and it also sets the message variable when the group
 * is hidden.
 */
package com.telmezo.reports.scriptlets;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class JFreeChartScriptletDetectionMyReport extends JRDefaultScriptlet {
	boolean flag=false;

	public JFreeChartScriptletDetectionMyReport() {

	}
	public void beforeReportInit() throws JRScriptletException {
	}

	public void beforePageInit() throws JRScriptletException {
		// A null field shows as the text null in these strings, because string concatenation
		// converts it that way.
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}
	public void beforeColumnInit() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}
	public void afterGroupInit(String groupName) throws JRScriptletException {
		// A null MBeanType at group start is taken to mean the group has no rows.
		if (getFieldValue("MBeanType") == null)
			flag = false;
		else
			flag = true;
		if (flag) {
			setVariableValue("showGroup", new Boolean(true));
		} else {
			setVariableValue("message", "No data is available for the specified criteria.");
			setVariableValue("showGroup", new Boolean(false));
		}
	}
	public void afterColumnInit() throws JRScriptletException {
	}
	public void afterPageInit() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}
	public void afterReportInit() throws JRScriptletException {
	}
	public void beforeDetailEval() throws JRScriptletException {
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}
	public void afterDetailEval() throws JRScriptletException {
		// Refreshed again after the row is evaluated, so the variables reflect the row just read.
		setVariableValue("GroupHeader", "Server Name : " + getFieldValue("serverName") + ", " + "Date : " + getFieldValue("dt"));
		setVariableValue("GroupSubHeader", "Subsystem Type:  " + getFieldValue("MBeanType"));
	}
}
