/*
 * One stored HTTP response (a row of http_response): the server that answered, when (epoch
 * milliseconds), the status code, the request URI and the client address.
 */
package com.telmezo.http.reponse;

public class HttpResponseDetail {

	private long id;

	private String serverName;

	private Long time;

	private int code;

	private String uri;

	private String client;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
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

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}
}
