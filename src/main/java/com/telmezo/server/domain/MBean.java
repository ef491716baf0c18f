/*
 * One registered MBean as the MBean browser lists it under its type: the name it is shown and
 * looked up by (its object name).
 */
package com.telmezo.server.domain;

public class MBean {
	private String name;

	public MBean() {
	}

	public MBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
