/*
 * Scriptlet in which every JasperReports lifecycle hook has an empty body, so it sets no report
 * variables and builds no charts during the fill.
 */
package com.telmezo.reports.scriptlets;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class JFreeChartScriptletBlackBoxComparisonReport extends JRDefaultScriptlet {

	boolean flag=false;
	
	public void beforeReportInit() throws JRScriptletException {
		
	}

	public void beforePageInit() throws JRScriptletException {
		
	}

	public void beforeColumnInit() throws JRScriptletException {
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException {
		
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {

	}

	public void afterColumnInit() throws JRScriptletException {
	}

	public void afterPageInit() throws JRScriptletException {
		

	}

	public void afterReportInit() throws JRScriptletException {
		
	}

	public void beforeDetailEval() throws JRScriptletException {

	}
	
	/**
	 * Runs once per record and does nothing with the row's fields.
	 */
	public void afterDetailEval() throws JRScriptletException {

			
		}

}
