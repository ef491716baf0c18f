/*
 * Backs the SNMP trap settings form and its two actions. execute loads the stored trap destination
 * through SnmpTrapConfigDaoImpl and copies it into this action's fields, saveConfiguration hands
 * the whole action, with its form-bound fields, to the same DAO, and sendTestTrapMessage pushes a
 * fixed test alert through SnmpTrapAlert. init fills the protocol and version choice lists the
 * form offers, and it runs on every path that returns success so the page can render those
 * choices. The required-string validators sit on the getters of the four settings fields.
 */
package com.telmezo.snmp.alerts.web;

import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.notifications.SnmpTrapAlert;
import com.telmezo.snmp.dao.SnmpTrapConfigDao;
import com.telmezo.snmp.dao.SnmpTrapConfigDaoImpl;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.validator.annotations.RequiredStringValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnmpTrapAction extends ActionSupport {

	private static final long serialVersionUID = 1L;

	private String protocol;

	private String ipAddress;

	private String port;

	private String version;

	private String message;
	/**
	 * Empty until init runs. The view reads them through their getters to offer the selectable
	 * values.
	 */
	private List<String> protocolList = new ArrayList<String>(2);
	private List<String> versionList = new ArrayList<String>(2);

	public String execute() throws Exception {
		final String METHOD="SnmpTrapAction:execute ";
		Log.debug(METHOD+" Start ");
		 // Fills the choice lists before loading, so the form can show them even though only the
		 // four settings come from storage.
		 init();
		SnmpTrapConfigDao snmpConfDao = new SnmpTrapConfigDaoImpl();
		// getConfig returns a SnmpTrapAction that serves only as a holder. Only its protocol,
		// address, port and version are copied into this instance.
		SnmpTrapAction confDao = snmpConfDao.getConfig();
		this.setProtocol(confDao.getProtocol());
		this.setIpAddress(confDao.getIpAddress());
		this.setPort(confDao.getPort());
		this.setVersion(confDao.getVersion());
		Log.debug(METHOD+" End ");
		return "success";
	}

	public String saveConfiguration() {
		final String METHOD="SnmpTrapAction:saveConfiguration ";
		Log.debug(METHOD+" Start ");
		SnmpTrapConfigDao smmpTrapConfDao = new SnmpTrapConfigDaoImpl();
		try {
			// The DAO receives this action itself and reads the submitted values from its getters.
			smmpTrapConfDao.saveConfig(this);
		} catch (Exception e) {
			Log.error(METHOD+e);
			addActionError("Could not save configuration details.");
			// On failure init is skipped and ERROR is returned, with the text exposed to the page
			// as an action error.
			return ERROR;
		}
		// Runs again after saving so the result page can offer the protocol and version choices.
		init();
		addActionMessage("Configuration details saved successfully.");
		Log.debug(METHOD+" End ");
		return SUCCESS;
	}
	public String sendTestTrapMessage(){
		final String METHOD="SnmpTrapAction:sendTestTrapMessage ";
		Log.debug(METHOD+" Start ");
		try {
			SnmpTrapAlert alert = new SnmpTrapAlert();
			// The test alert uses fixed server, subsystem and message values and the current time.
			// It does not use the settings held in this action.
			AlertQueue alertQueue = new AlertQueue();
			alertQueue.setCreated(new Date());
			alertQueue.setServer("Test Server");
			alertQueue.setSubsystem("Test System");
			alertQueue.setMessage("SNMP test message");
			alert.processAlert(alertQueue);
		} catch (Exception e) {
			Log.error(METHOD+e);
			addActionError("Could not send snmp test message.");
			return ERROR;
		}
		init();
		addActionMessage("Snmp test message sent successfully.");
		Log.debug(METHOD+" End ");
		return SUCCESS;
	}
	
	/**
	 * Appends the two protocol and two version options without clearing the lists first.
	 */
	private void init(){
		protocolList.add("udp");
		protocolList.add("tcp");
		versionList.add("V1");
		versionList.add("V2");
	}
	/**
	 * A null or empty value produces this message as a field error for the property.
	 */
	@RequiredStringValidator(message="Protocol is Required")
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	@RequiredStringValidator(message="IPAddress is Required")
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	@RequiredStringValidator(message="Port is Required")
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	@RequiredStringValidator(message="Version is Required")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	public List<String> getProtocolList() {
		return protocolList;
	}
	public void setProtocolList(List<String> protocolList) {
		this.protocolList = protocolList;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public String toString() {
		// Multi-line dump of the four settings only. The message and the choice lists are left
		// out.
		return "protocol=" + protocol + "\n" + "ipAddress=" + ipAddress + "\n" + "port=" + port + "\n" + "version=" + version;
	}
	public List<String> getVersionList() {
		return versionList;
	}
	public void setVersionList(List<String> versionList) {
		this.versionList = versionList;
	}
}
