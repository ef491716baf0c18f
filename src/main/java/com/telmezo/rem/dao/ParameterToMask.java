/*
 * A request parameter whose value is masked in what the monitor records, for one server. Row of
 * the masked-parameter table that REMConfigDaoImpl reads.
 */
package com.telmezo.rem.dao;

public class ParameterToMask {
	private String id;
	private String parameter;
	private String server;
	public ParameterToMask(String id, String parameter, String server) {
		this.id = id;
		this.parameter = parameter;
		this.server = server;
	}
	public String getId() {
		return id;
	}
	public String getParameter() {
		return parameter;
	}
	public String getServer() {
		return server;
	}
}
