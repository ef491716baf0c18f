/*
 * One application (on one server) that a console user may see: a user_applications row.
 */
package com.telmezo.user.domain;

/**
 * Plain bean whose accessors keep the underscores of server_id and user_id, so their bean property
 * names are server_id and user_id and name-based mapping matches those column names directly.
 */
public class UserApplication {

	private int id;
	private String application;
	private int server_id;
	private String user_id;
	/**
	 * Unlike the two fields above it is camelCase, so BeanPropertyRowMapper would fill it from a
	 * serverName or server_name column.
	 */
	private String serverName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
