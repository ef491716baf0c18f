/*
 * Builds a three-level index for one server: a set of mbean types, a map from each type to its
 * mbean names, and a map from each mbean to its property names. The add methods create an inner
 * set the first time a key is seen, and because sets are used, repeated values collapse to one
 * entry.
 */
package com.telmezo.sensors.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensorsTree {
	private String server;
	/**
	 * All three collections start empty so the add methods never null-check them; a setter that
	 * passes null makes the matching add method throw NullPointerException.
	 */
	private Set<String> mbeanType = new HashSet<String>();
	private Map<String, Set<String>> mbean = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> property = new HashMap<String, Set<String>>();
	
	public String getServer() {
		return server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public Set<String> getMbeanType() {
		return mbeanType;
	}
	
	public void setMbeanType(Set<String> mbeanType) {
		this.mbeanType = mbeanType;
	}
	
	public void addMbeanType(String mbeanType) {
		this.mbeanType.add(mbeanType);
	}
	
	public Map<String, Set<String>> getMbean() {
		return mbean;
	}
	
	public void setMbean(Map<String, Set<String>> mbean) {
		this.mbean = mbean;
	}
	
	/**
	 * Does not touch mbeanType, so callers must call addMbeanType separately. For example,
	 * addMbean("t","a") twice, then addMbean("t","b"), leaves {t=[a, b]}.
	 */
	public void addMbean(String mbeanTypeKey, String mbeanValue) {
		
		if (mbean.get(mbeanTypeKey) != null) {
			Set <String>list = mbean.get(mbeanTypeKey);
			list.add(mbeanValue);
		} else {
			Set<String> list = new HashSet<String>();
			list.add(mbeanValue);
			mbean.put(mbeanTypeKey, list);
		}
		
	}
	
	public Map<String, Set<String>> getProperty() {
		return property;
	}
	
	public void setProperty(Map<String, Set<String>> property) {
		this.property = property;
	}
	
	/**
	 * Works like addMbean, but is keyed by mbean rather than type, so two types sharing an mbean
	 * key also share one property set.
	 */
	public void addProperty(String mbeanKey, String propertyValue) {
		if (property.get(mbeanKey) != null) {
			Set<String> list = property.get(mbeanKey);
			list.add(propertyValue);
		} else {
			Set<String> list = new HashSet<String>();
			list.add(propertyValue);
			property.put(mbeanKey, list);
		}
		
	}
	
}
