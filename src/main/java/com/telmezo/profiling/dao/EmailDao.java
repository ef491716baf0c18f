/*
 * Declares per-user storage of email addresses: add one, list them all, remove one.
 */
package com.telmezo.profiling.dao;

import java.util.List;

public interface EmailDao {
	
	public void insetEmail(final String userId, final String emailId);
	
	public List<String> getEmails(final String userId);
	
	public void deleteEmail(final String userId, final String emailId);

}
