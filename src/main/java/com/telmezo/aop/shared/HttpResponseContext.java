/*
 * One HTTP response whose status code was recorded: the code, the request URI, the client IP and
 * when it was sent. HttpResponseManager keeps these as contexts so the dashboard and the agent job
 * can read them as a collection.
 */
package com.telmezo.aop.shared;

public class HttpResponseContext extends BaseContext {

	private static final long serialVersionUID = -1946201460893475219L;

	private int code;
	private String uri;
	private String ip;
	private long time;

	public HttpResponseContext(String key) {
		super(key);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
