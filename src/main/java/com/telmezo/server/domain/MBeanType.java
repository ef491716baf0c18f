/*
 * A type of MBean (the Type or j2eeType key of the object names) with the MBeans registered
 * under it, as the MBean browser lists them.
 */
package com.telmezo.server.domain;

import java.util.ArrayList;
import java.util.List;

public class MBeanType {
	private String name;
	private List<MBean> mbeans = new ArrayList<MBean>();

	public MBeanType() {
	}

	public MBeanType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MBean> getMbeans() {
		return mbeans;
	}

	public void setMbeans(List<MBean> mbeans) {
		this.mbeans = mbeans;
	}
}
