/*
 * One monitored server (a row of the server table) together with what the admin's polling
 * learns about it at run time: the last good ping (0 = not yet contacted, -1 = down), the error
 * code of the last ping (-3 slow reply, -4 failing for 20 minutes or more) and the time failures
 * began. The URL of its agent web application and a connection status are derived from these
 * values. Instances live in the server cache and are renamed in place, so equality stays that of
 * the object.
 */
package com.telmezo.config.domain;

import java.io.Serializable;

public class ServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_CONNECTED = "Connected";
	public static final String STATUS_NOT_CONNECTED = "Not Connected";
	public static final String STATUS_SLOW = "Slow";

	private int rl;
	private String name;
	private String address;
	private String apps;
	private int port;
	private String protocol;
	private int soapPort;
	private String type;
	private String serverOS;
	private String version;

	private long lastPing;
	private int error;
	private long start_time;
	private long startupTime;

	private boolean hasStandAloneAgent;
	private int standAloneAgentPort;

	public int getRl() {
		return rl;
	}

	public void setRl(int rl) {
		this.rl = rl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getSoapPort() {
		return soapPort;
	}

	public void setSoapPort(int soapPort) {
		this.soapPort = soapPort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The kind of agent that runs on this server, as its s_type column records it
	 * ("Java", ".Net", "Node.js").
	 */
	public String getAgentType() {
		return type;
	}

	public String getServerOS() {
		return serverOS;
	}

	public void setServerOS(String serverOS) {
		this.serverOS = serverOS;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getLastPing() {
		return lastPing;
	}

	/**
	 * Records the last ping; the first good one after the server was down or not yet contacted is
	 * taken as the time its agent started (as the admin sees it).
	 */
	public void setLastPing(long lastPing) {
		if (lastPing > 0 && this.lastPing <= 0) {
			startupTime = lastPing;
		}
		this.lastPing = lastPing;
	}

	public long getStartupTime() {
		return startupTime;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public boolean isHasStandAloneAgent() {
		return hasStandAloneAgent;
	}

	public void setHasStandAloneAgent(boolean hasStandAloneAgent) {
		this.hasStandAloneAgent = hasStandAloneAgent;
	}

	public int getStandAloneAgentPort() {
		return standAloneAgentPort;
	}

	public void setStandAloneAgentPort(int standAloneAgentPort) {
		this.standAloneAgentPort = standAloneAgentPort;
	}

	/**
	 * Base URL of the server, for example http://127.0.0.1:8081; callers append the path
	 * (/applicare_agent/dashboard...).
	 */
	public String getUrl() {
		return protocol + "://" + address + ":" + port;
	}

	/**
	 * "Connected" after a good ping, "Not Connected" when never reached, down, or failing for 20
	 * minutes or more, "Slow" when the last ping answered later than a second.
	 */
	public String getStatus() {
		if (lastPing <= 0 || error == -4) {
			return STATUS_NOT_CONNECTED;
		}
		if (error == -3) {
			return STATUS_SLOW;
		}
		return STATUS_CONNECTED;
	}
}
