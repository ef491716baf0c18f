/*
 * The address and credentials of the admin server that a user's synthetic monitors report to.
 * Row of applicare_server_config.
 */
package com.telmezo.synthtxn.domain;

public class ApplicareServerConfig {
	private String userId;
	private String url;
	private String username;
	private String password;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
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
}
