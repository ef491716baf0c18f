/*
 * BaseContext keyed by a web-service name that also carries the exception text of a failure and
 * the time the failure occurred.
 */
package com.telmezo.aop.shared;

public class WebServiceContext extends BaseContext
{
	private static final long serialVersionUID = 1L;
	private String exception;
	private long failureTime;
	
	public WebServiceContext(String key)
	{
		super(key);
	}
	
	/**
	 * The key is ws; the exception text and failureTime are stored as given.
	 */
	public WebServiceContext(String ws, String method, String exception, long failureTime) {
		super(ws);
		this.exception = exception;
		this.failureTime = failureTime;
	}

	public String getException() {
		return this.exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public long getFailureTime() {
		return this.failureTime;
	}

	public void setFailureTime(long failureTime) {
		this.failureTime = failureTime;
	}
}
