/*
 * A server the collector jobs poll: its name, the base URL of its agent webapp and whether it can
 * be polled at all (a btx.props entry without a server name marks it unavailable).
 */
package com.telmezo.profiling.job;

public class ServerConfig {

	String serverName;

	private String url;

	private boolean serverAvailable;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isServerAvailable() {
		return serverAvailable;
	}

	public void setServerAvailable(boolean serverAvailable) {
		this.serverAvailable = serverAvailable;
	}
}
