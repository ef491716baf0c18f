/*
 * Pairs one name string with a raw list, both fixed at construction; the getters hand back the
 * stored references directly.
 */
package com.telmezo.jmx_persist.beans;

import java.util.ArrayList;

public class MBeanNameAndProperty {
	
	private String mbeanName;
	private ArrayList propertyList;
	
	public String getMbeanName() {
		return mbeanName;
	}
	public ArrayList getPropertyList() {
		return propertyList;
	}
	
	public MBeanNameAndProperty(String mbeanName, ArrayList propertyList) {
		this.mbeanName = mbeanName;
		this.propertyList = propertyList;
	}

}
