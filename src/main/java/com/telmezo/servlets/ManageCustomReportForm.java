/*
 * Backs the custom report management page: it carries the selected RL values and report type in,
 * and the reloaded report list out.
 */
package com.telmezo.servlets;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ManageCustomReportForm extends ActionForm{

	private List result = null;
	private String[] customReportRL = null;
	public List getResult() {
		return result;
	}


	public void setResult(List result) {
		this.result = result;
	}
	private String reportType = null;
	public String[] getCustomReportRL() {
		return customReportRL;
	}

	public String getReportType() {
		return reportType;
	}


	public void setReportType(String reportType) {
		this.reportType = reportType;
	}


	public void setCustomReportRL(String[] customReportRL) {
		this.customReportRL = customReportRL;
	}
	
	/**
	 * reportType is not cleared, so it keeps its last value if the form is reused.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.result = null;
		this.customReportRL = null;
		
	}
	/**
	 * Always passes, so any RL values reach the action unchecked.
	 */
	public  ActionErrors validate(ActionMapping mapping,HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		
		return errors;
		
	}

}
