/*
 * One failed outgoing web-service call: the called method, the server it ran on, the endpoint
 * address (uri), the caller's IP, the exception text and when the call started. WebServiceManager
 * opens one per call on the calling thread and keeps it when the call ends with an error.
 */
package com.telmezo.aop.shared;

import java.io.Serializable;

public class WebServiceErrorContext implements Serializable {

	private static final long serialVersionUID = -3705518466342980757L;

	private String methodName;
	private String server;
	private String uri;
	private String ip;
	private String exception;
	private long timeInMillis;

	public WebServiceErrorContext(String methodName, String server, String uri, long timeInMillis) {
		this.methodName = methodName;
		this.server = server;
		this.uri = uri;
		this.timeInMillis = timeInMillis;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getServer() {
		return server;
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

	public long getTimeInMillis() {
		return timeInMillis;
	}
}
