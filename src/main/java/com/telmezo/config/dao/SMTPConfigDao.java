/*
 * Contract for asking whether the required SMTP settings have been set.
 */
package com.telmezo.config.dao;

public interface SMTPConfigDao {
	public boolean fetchSmtpConfigured();
	
}
