/*
 * A multi sensor (a named group of MBean property sensors shown together): its id and name.
 */
package com.telmezo.sensors.domain;

public class MultiSensor {

	private String id;

	private String name;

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
}
