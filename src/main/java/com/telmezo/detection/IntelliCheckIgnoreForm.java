/*
 * Struts form bean that carries two parallel string arrays from the ignore page to
 * IntelliCheckIgnoreAction. ignoreStatus holds the chosen ignore option for each row. igFinal
 * holds the comma-joined type, name and property of the same row.
 */
package com.telmezo.detection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class IntelliCheckIgnoreForm extends ActionForm {

	private String[] ignoreStatus;
	private String[] igFinal;
	
	/**
	 * @return Returns the ignoreStatus.
	 */
	public String[] getIgnoreStatus() {
		return ignoreStatus;
	}
	/**
	 * @param ignoreStatus The ignoreStatus to set.
	 */
	public void setIgnoreStatus(String[] ignoreStatus) {
		this.ignoreStatus = ignoreStatus;
	}
	/**
	 * Struts calls reset before populating the bean. A request that lacks either parameter
	 * therefore leaves that array null, and the action fails when it reads it.
	 */
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		this.ignoreStatus    = null;
		this.igFinal=null;
	}
	/**
	 * @return Returns the igFinal.
	 */
	public String[] getIgFinal() {
		return igFinal;
	}
	/**
	 * @param igFinal The igFinal to set.
	 */
	public void setIgFinal(String[] igFinal) {
		this.igFinal = igFinal;
	}
	
	
	/**
	 * Always returns an empty ActionErrors, so Struts never blocks the submission and all checking
	 * falls to the action.
	 */
	public ActionErrors validate(ActionMapping mapping,HttpServletRequest request) {
		
		ActionErrors errors = new ActionErrors();
	
		return(errors);
   }
}
