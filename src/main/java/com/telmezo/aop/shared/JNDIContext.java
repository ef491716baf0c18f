/*
 * One failed JNDI lookup: the looked-up name (the key), the exception text and the time of the
 * failure, taken when the context is created.
 */
package com.telmezo.aop.shared;

import java.util.Date;

public class JNDIContext extends BaseContext {

	private static final long serialVersionUID = 6153032781170215473L;

	private String exception;
	private Date date = new Date();

	public JNDIContext(String name, String exception) {
		super(name);
		this.exception = exception;
	}

	public String getException() {
		return exception;
	}

	public Date getDate() {
		return date;
	}
}
