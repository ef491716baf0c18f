/*
 * Holds the fields of the custom check upload form for MBeanCustomChecksAction. Struts fills it
 * from the request after reset clears every field, then calls validate. validate requires the rule
 * name, topic, class name, MBean type, file and applicable value before the action runs.
 */
package com.telmezo.servlets;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.upload.FormFile;

public class MBeanCustomChecksActionForm extends ActionForm {
	
	/**
	 * Set by Struts from the multipart upload; the action takes the jar's name and bytes from it.
	 */
	private FormFile myFile; // The file

	private String ruleName;
	private String checkTopic;
	private String ruleClassName;
	private String checkClassPath;
	private String mbeanType;
        private String applicable;
        private String serverName;
	public String getCheckClassPath() {
		return checkClassPath;
	}

	public void setCheckClassPath(String checkClassPath) {
		this.checkClassPath = checkClassPath;
	}
        /**
         * Used by the action as a directory name after trimming; validate does not check it.
         */
        private String agentType;
	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}
        /**
         *  @return String
         */
        public String getApplicable() {
            return applicable;
        }

        /**
         * @param applicable
         *            The applicable to set.
         */
        public void setApplicable(String applicable) {
            this.applicable = applicable;
        }        
	/**
	 *  @return String
	 */
	public String getCheckTopic() {
		return checkTopic;
	}

	/**
	 * @param checkTopic The checkTopic to set.
	 */
	public void setCheckTopic(String checkTopic) {
		this.checkTopic = checkTopic;
	}

	/**
	 *  @return String
	 */
	public String getRuleClassName() {
		return ruleClassName;
	}

	/**
	 * @param ruleClassName The ruleClassName to set.
	 */
	public void setRuleClassName(String ruleClassName) {
		this.ruleClassName = ruleClassName;
	}

	/**
	 *  @return String
	 */
	public String getRuleName() {
		return ruleName;
	}

	/**
	 * @param ruleName The ruleName to set.
	 */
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
	 *  @return String
	 */
	public String getMbeanType() {
		return mbeanType;
	}

	/**
	 * @param mbeanType The mbeanType to set.
	 */
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
        
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }	
	
	/**
	 * Struts calls reset before populating the form, so clearing every field stops values from an
	 * earlier request from lingering when the form is kept in session scope.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		myFile = null;

		this.ruleName = null;
		this.checkTopic=null;
		this.ruleClassName=null;
		this.checkClassPath=null;
                this.applicable=null;
		this.mbeanType=null;
		this.serverName=null;
		this.agentType = null;
	}

	/**
	 * Each required field that is null or empty adds one global error, so several missing fields
	 * give several messages. checkClassPath, agentType and serverName are not checked. Whenever
	 * the result is not empty, Struts returns to the input page instead of running the action.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = null;
		boolean validated = true;
		/*
		   Perform basic validation.
		*/
		errors = new ActionErrors();

		/* ruleName*/
        if (getRuleName() ==null || getRuleName().length() < 1) {
            validated = false;
            // The key is the global property name, so the message is not tied to one field.
            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                new ActionMessage("error.getRuleName.required"));
        }        
        
        /* checkTopic */
        if (getCheckTopic() ==null || getCheckTopic().length() < 1) {
			validated = false;
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
				new ActionMessage("error.checkTopic.required"));
		}
		
        /* ruleClassName */
        if (getRuleClassName() ==null || getRuleClassName().length() < 1) {
			validated = false;
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
				new ActionMessage("error.ruleClassName.required"));
		}
        
        /* mBeanType */
        if (getMbeanType() ==null || getMbeanType().length() < 1) {
			validated = false;
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
				new ActionMessage("error.mBeanType.required"));
		}
		/* checkClassPath is not validated */
		if (getMyFile ( ) == null || getMyFile().getFileName().length() < 1) {
			validated = false;
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
				new ActionMessage("error.myFile.required"));
		}

		if (getApplicable()==null|| getApplicable().length() < 1) {
			validated = false;
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
				new ActionMessage("error.applicable.required"));
		}		

		// An empty collection, not null, means the form passed.
		return errors;

	}
}
