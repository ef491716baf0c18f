/*
 * One login attempt: who (email), from where, its status and time (a login_stat row).
 */
package com.telmezo.user.domain;

import java.util.Date;

public class LoginStat {

	private String email;
	private String ip;
	private String status;
	private Date time;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
