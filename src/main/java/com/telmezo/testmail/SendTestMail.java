/*
 * A form action for the outgoing mail settings: it loads them, tests them, sends a test message
 * and saves them. execute fills the fields from the stored configuration, and falls back to
 * property defaults for port and SSL. The other actions work on the field values bound from the
 * submitted form through the setters. validate checks that the two password fields match, and that
 * a user is given unless no authentication is chosen, before an action runs. saveConfiguration
 * writes the fields back through the DAO and the property store.
 */
package com.telmezo.testmail;

import com.telmezo.config.dao.SMTPConfigDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.utils.CheckConnection;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.validator.annotations.RequiredStringValidator;

public class SendTestMail extends ActionSupport {
	private static final long serialVersionUID = 1L;
	private String hostname;
	private String userID;
	

	private String password;
	private String confirmPassword;
	private String mailTo;
	private String mailFrom;
	private Boolean noAuth;
	/**
	 * Starts at false and port at 25. execute or the form setters override both.
	 */
	private Boolean ssl = false;
	private int port = 25;

	/**
	 * Returns what postmailnew returns, or null if sending throws. sendTestEmail treats null as
	 * failure.
	 */
	public String sendMail(String authUser, String authpws, String smtphost,
			String MailFrom, String toMail, Boolean noAuth, Boolean SSL,
			int port) {

		String mesg = null;

		boolean flag = false;

		// A comma list is split as it stands, without trimming. "a@x, b@y" gives "a@x" and " b@y".
		// A null toMail throws here, before the try block.
		String emailToAdd[] = toMail.split(",");
		String subject = "Test Mail From Applicare.";
		String message = "Test Mail From Applicare.";

		SendingEmail smtpMailSender = new SendingEmail(smtphost, authUser,
				authpws, MailFrom, noAuth, SSL, port);

		smtpMailSender.setEmailSubjectTxt(subject);
		smtpMailSender.setEmailMsgTxt(message);
		smtpMailSender.setFlag(flag);

		try {
			mesg = smtpMailSender.postmailnew(emailToAdd, subject, message);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return mesg;
	}

	public String execute() throws Exception {
		SMTPConfigDaoImpl smtpConfDao = new SMTPConfigDaoImpl();
		// The DAO returns an instance of this class as a plain value holder. Its private fields
		// can be read directly because it is the same class.
		SendTestMail config = smtpConfDao.getConfig();

		this.hostname = config.hostname;
		this.userID = config.userID;
		this.mailFrom = config.mailFrom;
		this.mailTo = config.mailTo;
		this.noAuth = config.noAuth;
		this.password = config.password;
		// Copied from the stored password so that validate passes when the form is resubmitted
		// unchanged.
		this.confirmPassword = config.password;
		
		// Missing keys are written with defaults and flushed, so the reads below find a value.
		if (ApplicareProperties.get("applicare.SMTPPort") == null) {
			ApplicareProperties.set("applicare.SMTPPort", "25");
			ApplicareProperties.flushChanges();
		}
		if (ApplicareProperties.get("applicare.SMTPSSL") == null) {
			ApplicareProperties.set("applicare.SMTPSSL", "false");
			ApplicareProperties.flushChanges();
		}
		// A non-numeric stored port throws NumberFormatException out of execute. The Boolean is
		// true only for "true" in any case; any other text gives false.
		this.port = new Integer(ApplicareProperties.get("applicare.SMTPPort"));
		this.ssl = new Boolean(ApplicareProperties.get("applicare.SMTPSSL"));
		return SUCCESS;
	}

	/**
	 * Uses the host, credentials, auth flag, SSL flag and port from the current fields. Only a
	 * result equal to "true", ignoring case, counts as success.
	 */
	public String testConnection() {
		CheckConnection testConnection = new CheckConnection();
		String connected = "false";

		connected = testConnection.test_connection(hostname, userID, password,
				noAuth,ssl,port);
		if (connected.equalsIgnoreCase("true")) {
			addActionMessage("Connected to server successfully.");
			return SUCCESS;
		} else {
			addActionError("Failed to connect to SMTP server.");
			return ERROR;
		}
	}

	public String sendTestEmail() {
		String sendMail = null;

		sendMail = sendMail(userID, password, hostname, mailFrom, mailTo,
				noAuth,this.ssl,this.port);
		if (sendMail == null) {
			addActionError("Failed sending the test email.");
			return ERROR;
		} else {
			addActionMessage("Test mail sent successfully.");
			return SUCCESS;
		}
	}

	/**
	 * Any exception from the DAO or the property calls returns ERROR with a message. For example,
	 * port 587 is stored as "587".
	 */
	public String saveConfiguration() {
		SMTPConfigDaoImpl smtpConfDao = new SMTPConfigDaoImpl();
		try {
			smtpConfDao.update(this);
			ApplicareProperties.set("applicare.sendMailTo", mailTo);
			ApplicareProperties.set("applicare.SMTPPort", new Integer(port).toString());
			ApplicareProperties.set("applicare.SMTPSSL", new Boolean(ssl).toString());
			ApplicareProperties.flushChanges();
		} catch (Exception e) {
			e.printStackTrace();
			addActionError("Could not save configuration details.");
			return ERROR;
		}
		addActionMessage("Configuration details saved successfully");
		return SUCCESS;
	}

	@RequiredStringValidator(message = "Host Name is Required")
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

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Boolean getNoAuth() {
		return noAuth;
	}

	public void setNoAuth(Boolean noAuth) {
		this.noAuth = noAuth;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public Boolean getSsl() {
		return ssl;
	}

	public void setSsl(Boolean ssl) {
		this.ssl = ssl;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The check runs only when a password was submitted. A non-null password with a null
	 * confirmation counts as a mismatch. The user is required unless no authentication is chosen.
	 */
	@Override
	public void validate() {
		if (password != null && !password.equals(confirmPassword)) {
			addActionError("Password & Confirm Paassword do not match.");
		}
		if (!Boolean.TRUE.equals(noAuth) && (userID == null || userID.trim().length() == 0)) {
			addFieldError("userID", "UserID is Required");
		}
		super.validate();
	}

	@Override
	public String toString() {
		return "SendTestMail [hostname=" + hostname + ", userID=" + userID
				+ ", password=" + "*********" + ", mailTo=" + mailTo
				+ ", mailFrom=" + mailFrom + ", noAuth=" + noAuth + ", ssl="
				+ ssl + ", port=" + port + "]";
	}
	
	

}
