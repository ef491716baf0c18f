/*
 * One login session of a console user: a users_login_info row (id, session id, user name, the
 * user's client id, address, login, logout and last access times).
 */
package com.telmezo.user.dao;

import java.sql.Timestamp;

public class UserInfo {

	private String id;
	private String sessionId;
	private String user;
	private int userId;
	private String ip;
	private Timestamp loginAt;
	private Timestamp logoutAt;
	private Timestamp lastloginAt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Timestamp getLoginAt() {
		return loginAt;
	}

	public void setLoginAt(Timestamp loginAt) {
		this.loginAt = loginAt;
	}

	public Timestamp getLogoutAt() {
		return logoutAt;
	}

	public void setLogoutAt(Timestamp logoutAt) {
		this.logoutAt = logoutAt;
	}

	public Timestamp getLastloginAt() {
		return lastloginAt;
	}

	public void setLastloginAt(Timestamp lastloginAt) {
		this.lastloginAt = lastloginAt;
	}
}
