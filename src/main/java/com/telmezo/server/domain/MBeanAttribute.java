/*
 * One attribute of an MBean: its name, its type (the class name the MBean info declares, for
 * example "int" or "java.lang.Long") and the value read from it.
 */
package com.telmezo.server.domain;

public class MBeanAttribute {
	private String name;
	private String type;
	private Object value;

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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
