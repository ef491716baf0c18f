/*
 * Stores and reads SMTP mail settings as Applicare properties, encrypting the password on write
 * and decrypting it on read. Reads return either a SendTestMail or an SMTPConfig, filled the same
 * way. Any field that fails to parse or decrypt is skipped with a stack trace while the rest are
 * still filled. A separate check reports the settings as configured when host, port and user are
 * non-blank.
 */
package com.telmezo.config.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.testmail.SendTestMail;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;

public class SMTPConfigDaoImpl  extends BaseSpringJDBCDao implements SMTPConfigDao{
	private boolean smtpConfigured;

	/**
	 * Stores the SMTP settings in the Applicare properties, with the password encrypted.
	 * @param s
	 */
	public void update(SendTestMail s) {		
		ApplicareProperties.set("applicare.smtp_host", s.getHostname());
		ApplicareProperties.set("applicare.smtp_auth_user", s.getUserID());
		try {
			// If encryption throws, the stored password keeps its earlier value and the other
			// settings are still saved.
			ApplicareProperties.set("applicare.smtp_auth_pwd", Encrypter.encryptString(s.getPassword()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ApplicareProperties.set("applicare.SMTPSSL", s.getSsl().toString());
		// Port and the no-auth flag are stored as strings by concatenation, and the readers parse
		// them back; for example, 25 becomes "25".
		ApplicareProperties.set("applicare.SMTPPort", s.getPort()+"");
		ApplicareProperties.set("applicare.smtp_from", s.getMailFrom());
		ApplicareProperties.set("applicare.sendMailTo", s.getMailTo());
		ApplicareProperties.set("applicare.smtp_no_auth", s.getNoAuth()+"");
		// Runs once, after all eight values have been set.
		ApplicareProperties.flushChanges();		
	}
	
	public SendTestMail getConfig() {		
		
		final SendTestMail sendMail = new SendTestMail();		
		sendMail.setHostname(ApplicareProperties.get("applicare.smtp_host"));
		sendMail.setUserID(ApplicareProperties.get("applicare.smtp_auth_user"));		
		try {			
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
			// which leaves the port at whatever SendTestMail starts with.
			sendMail.setPort(Integer.parseInt(ApplicareProperties.get("applicare.SMTPPort")));			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}		
		try{
			// Boolean.valueOf gives true only for "true" in any letter case, and false for null or
			// anything else.
			sendMail.setSsl(Boolean.valueOf((ApplicareProperties.get("applicare.SMTPSSL"))));
		} catch (Exception e2) {
			e2.printStackTrace();
		}		
		try {
			sendMail.setPassword(Decrypter.decryptString(ApplicareProperties.get("applicare.smtp_auth_pwd")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sendMail.setMailFrom(ApplicareProperties.get("applicare.smtp_from"));
		sendMail.setMailTo(ApplicareProperties.get("applicare.sendMailTo"));
		try{
			sendMail.setNoAuth(Boolean.valueOf((ApplicareProperties.get("applicare.smtp_no_auth"))));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		 
				
		return sendMail;
	}
	
	/**
	 * @return the SMTP settings read from the Applicare properties
	 */
	public SMTPConfig getSMTPConfig() {
		
		final SMTPConfig s = new SMTPConfig();
		s.setHostname(ApplicareProperties.get("applicare.smtp_host"));
		s.setUserID(ApplicareProperties.get("applicare.smtp_auth_user"));
		
		try {			
			s.setPort(Integer.parseInt(ApplicareProperties.get("applicare.SMTPPort")));			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}		
		try{
			s.setSsl(Boolean.valueOf((ApplicareProperties.get("applicare.SMTPSSL"))));
		} catch (Exception e2) {
			e2.printStackTrace();
		}		
		try {
			s.setPassword(Decrypter.decryptString(ApplicareProperties.get("applicare.smtp_auth_pwd")));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		s.setMailFrom(ApplicareProperties.get("applicare.smtp_from"));
		s.setMailTo(ApplicareProperties.get("applicare.sendMailTo"));
		try{
			s.setNoAuth(Boolean.valueOf((ApplicareProperties.get("applicare.smtp_no_auth"))));
		} catch (Exception e2) {
			e2.printStackTrace();
		}		
		return s;
	}
	
	/**
	 * @return boolean whether smtp details configured?
	 */
	public boolean fetchSmtpConfigured(){
		smtpConfigured=false;
		// Password and the no-auth flag are not checked, so a host, port and user alone count as
		// configured.
		if(notNull("applicare.smtp_host") && notNull("applicare.SMTPPort") && notNull("applicare.smtp_auth_user"))
			return true;
		return false;
	}
	/**
	 * @param key
	 * @return boolean whether the property is set and not blank
	 */
	private boolean notNull(String key){
		// Null or whitespace-only values count as unset; for example, "  " trims to length 0 and
		// returns false.
		String str = ApplicareProperties.get(key);
		if(str != null && str.trim().length()>0)
			return true;
		return false;
	}
}
