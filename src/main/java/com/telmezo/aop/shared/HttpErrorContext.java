/*
 * One failed HTTP request: its URI, the client IP, the exception text, the server it ran on and
 * when it failed (milliseconds since the epoch). HttpContextManager fills it while a request runs
 * and hands it to the error lists that the writer jobs and the dashboard read.
 */
package com.telmezo.aop.shared;

import java.io.Serializable;

public class HttpErrorContext implements Serializable {

	private static final long serialVersionUID = 2215479631083146352L;

	private String uri;
	private String ip;
	private String exception;
	private String server;
	private long timeInMillis;

	public HttpErrorContext() {
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}
}
