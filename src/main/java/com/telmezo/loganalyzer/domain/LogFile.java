/*
 * A log file (or a folder of logs, or a file found in such a folder: type FILE, DIR or AUTO) on a
 * server that the log analyzer indexes: its path, name, parent folder's id, status (active or deleted)
 * and the date pattern its entries start with. Row of la_log_file.
 */
package com.telmezo.loganalyzer.domain;

public class LogFile {
	private int id;
	private String path;
	private String server;
	private String name;
	private String type;
	private int parent;
	private String status;
	private String pattern;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getParent() {
		return parent;
	}
	public void setParent(int parent) {
		this.parent = parent;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
