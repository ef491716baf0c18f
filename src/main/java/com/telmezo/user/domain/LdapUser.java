/*
 * An LDAP user known to the console: an ldap_user row with its all-applications flag.
 */
package com.telmezo.user.domain;

public class LdapUser {

	private int id;
	private String userId;
	private boolean accessAllApplications;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAccessAllApplications() {
		return accessAllApplications;
	}

	public void setAccessAllApplications(boolean accessAllApplications) {
		this.accessAllApplications = accessAllApplications;
	}
}
