/*
 * The SMTP settings read from the Applicare properties: host, port, user and password, the
 * sender and default recipient addresses, and whether to use SSL and whether to skip
 * authentication.
 */
package com.telmezo.config.dao;

public class SMTPConfig {
	private String hostname;
	private String userID;
	private String password;
	private String mailFrom;
	private String mailTo;
	private int port = 25;
	private Boolean ssl = false;
	private Boolean noAuth = false;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Boolean getSsl() {
		return ssl;
	}

	public void setSsl(Boolean ssl) {
		this.ssl = ssl;
	}

	public Boolean getNoAuth() {
		return noAuth;
	}

	public void setNoAuth(Boolean noAuth) {
		this.noAuth = noAuth;
	}

	/**
	 * The settings without the password, for the log.
	 */
	public String toString() {
		return "SMTPConfig [hostname=" + hostname + ", port=" + port + ", userID=" + userID + ", mailFrom=" + mailFrom
				+ ", mailTo=" + mailTo + ", ssl=" + ssl + ", noAuth=" + noAuth + "]";
	}
}
