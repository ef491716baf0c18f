/*
 * Timing statistics of the directory operations under one LDAP name; a context built with an
 * exception text records one failed operation, dated when it is created.
 */
package com.telmezo.aop.shared;

import java.util.Date;

public class LDAPContext extends BaseContext {

	private static final long serialVersionUID = -5531440187208693520L;

	private String exception;
	private Date date = new Date();

	public LDAPContext(String key) {
		super(key);
	}

	public LDAPContext(String key, String exception) {
		super(key);
		this.exception = exception;
	}

	public String getException() {
		return exception;
	}

	public Date getDate() {
		return date;
	}
}
