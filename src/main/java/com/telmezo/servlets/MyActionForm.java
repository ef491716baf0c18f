/*
 * Holds the fields of a Struts upload form that describes a rule: an uploaded file plus rule name,
 * check topic, rule class name, check class path and an applicable value. Struts calls reset
 * before it fills the bean from a request, then calls validate. Validate reports every missing
 * required field at once, each as a global error under its own message key.
 */
package com.telmezo.servlets;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.upload.FormFile;

public class MyActionForm extends ActionForm {
	private FormFile myFile;
	private String ruleName;
	private String checkTopic;
	private String ruleClassName;
	private String checkClassPath;
	private String applicable;

	public String getCheckClassPath() {
		return checkClassPath;
	}

	public void setCheckClassPath(String checkClassPath) {
		this.checkClassPath = checkClassPath;
	}

	public String getApplicable() {
		return applicable;
	}

	public void setApplicable(String applicable) {
		this.applicable = applicable;
	}

	public String getCheckTopic() {
		return checkTopic;
	}

	public void setCheckTopic(String checkTopic) {
		this.checkTopic = checkTopic;
	}

	public String getRuleClassName() {
		return ruleClassName;
	}

	public void setRuleClassName(String ruleClassName) {
		this.ruleClassName = ruleClassName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setMyFile(FormFile myFile) {
		this.myFile = myFile;
	}

	public FormFile getMyFile() {
		return myFile;
	}

	/**
	 * Sets every field back to null so that values bound from an earlier request never carry into
	 * the next fill of this bean. A field absent from the new request therefore stays null, and
	 * validate catches it.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.myFile = null;
		this.ruleName = null;
		this.checkTopic = null;
		this.ruleClassName = null;
		this.checkClassPath = null;
		this.applicable = null;
	}

	/**
	 * Each failed check adds its own message, so a form missing both rule name and file yields two
	 * errors. An empty ActionErrors means the input passed. The check class path is the only field
	 * not required here.
	 */
	public ActionErrors validate(ActionMapping mapping,
	    HttpServletRequest request) {
	    ActionErrors errors = new ActionErrors();
	    boolean valid = true;

	    if (getRuleName() == null || getRuleName().length() < 1) {
	        valid = false;
	        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
	            "error.getRuleName.required"));
	    }

	    if (getCheckTopic() == null || getCheckTopic().length() < 1) {
	        valid = false;
	        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
	            "error.checkTopic.required"));
	    }

	    if (getRuleClassName() == null || getRuleClassName().length() < 1) {
	        valid = false;
	        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
	            "error.ruleClassName.required"));
	    }

	    // A file counts as missing either when no part was bound or when its file name is empty,
	    // so an empty file name is treated the same as no upload.
	    if (getMyFile() == null || getMyFile().getFileName().length() < 1) {
	        valid = false;
	        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
	            "error.myFile.required"));
	    }


	    if (getApplicable() == null || getApplicable().length() < 1) {
	        valid = false;
	        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
	            "error.applicable.required"));
	    }

	    return errors;
	}
	
}
