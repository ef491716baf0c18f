/*
 * Groups one type string with a raw list of per-name entries; both are set once in the
 * constructor, and the getters return the same list object, so changes a caller makes to it are
 * seen by the bean.
 */
package com.telmezo.jmx_persist.beans;

import java.util.ArrayList;

public class MbeanTypeAndNameBean {
	
	private String mbeanType;
	private ArrayList mbeanNameAndPropertyList;
	
	public MbeanTypeAndNameBean(String mbeanType, ArrayList mbeanNameAndPropertyList) {
		this.mbeanType = mbeanType;
		this.mbeanNameAndPropertyList = mbeanNameAndPropertyList;
	}
	
	public ArrayList getMbeanNameAndPropertyList() {
		return mbeanNameAndPropertyList;
	}
	public String getMbeanType() {
		return mbeanType;
	}	
	

}
