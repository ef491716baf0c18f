/*
 * A command that can be run on a server: its id, name, command line, target server,
 * the user and (encrypted) password it runs as, and its timeout in minutes. Row of rmt_command.
 */
package com.telmezo.shell.domain;

import java.io.Serializable;

public class ProcessDefinition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String command;
	private String server;
	private String username;
	private String password;
	private int timeout;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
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
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
