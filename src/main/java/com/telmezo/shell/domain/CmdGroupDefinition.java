/*
 * A group of commands run one after another on a server as one user, optionally stopping at the
 * first command that fails. Row of rmt_group; its commands come from rmt_group_cmd in order.
 */
package com.telmezo.shell.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmdGroupDefinition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String server;
	private String username;
	private String password;
	private boolean stopOnError;
	private List<ProcessDefinition> definitions = new ArrayList<ProcessDefinition>();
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
	public boolean isStopOnError() {
		return stopOnError;
	}
	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}
	public List<ProcessDefinition> getDefinitions() {
		return definitions;
	}
}
