/*
 * A server domain whose servers the admin can find by itself (table server_domain): its name,
 * the host and port of its administration server, the login (password kept encrypted in the
 * table), the domain type (for example "weblogic") and the trust and key stores used for SSL.
 */
package com.telmezo.server.domain;

public class ServerDomain {
	private String name;
	private String ip;
	private int port;
	private String username;
	private String password;
	private String type;
	private String trustStore;
	private String keyStore;
	private String trustStorePass;
	private String keyStorePass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public String getTrustStorePass() {
		return trustStorePass;
	}

	public void setTrustStorePass(String trustStorePass) {
		this.trustStorePass = trustStorePass;
	}

	public String getKeyStorePass() {
		return keyStorePass;
	}

	public void setKeyStorePass(String keyStorePass) {
		this.keyStorePass = keyStorePass;
	}
}
