/*
 * Contract through which the agent reaches JMX. It covers the MBeanServer, MBean types and their
 * names, attribute values and metadata, and object name patterns for a domain and server. It also
 * gives maps of numeric or returned properties per type. getAttribute is overloaded to take an
 * ObjectName or its string form.
 */
package com.telmezo.server.service;

import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.domain.MBeanType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public interface MBeanService {
	
	/**
	 * MBeanHelper uses this server to check whether an ObjectName is registered and to unregister
	 * it.
	 */
	MBeanServer getServer();
	Set<String> getMBeanTypes();
	List<MBeanType> getMBeanTypesAndNames();
	List<MBeanAttribute> getMBeanAttibutesAndVals(String id);
	Set<ObjectInstance> getMBeans(String mbeanType);
	Object getAttribute(ObjectName on, String attrName);
	Object getAttribute(String on, String attrName);
	MBeanAttribute getAttributeInfo(ObjectName on,String attribute);
	String getMBeanType(ObjectName on);
	Set<ObjectName> getMBeansObjectNames(String mbeanType);
	HashMap<String,String> getReturnsMBeanPropertiesNameAndTypeMap(String mbeanType);
	HashMap<String,String> getPropertiesAndTypeMap(ObjectName on); 
	Set<String> getAllRuntimeMBeanTypeSet();
	Set<String> getAllConfigMBeanTypeSet();
	Set<String> getProperties(ObjectName on); 
	Set<String> getReturnsProperties(String mbeanType);
	Set<String> getNumericProperties(String mbeanType) ;
	String getMBeanName(ObjectName on);
	MBeanServer getMBeanServer();
	String getObjectNamePattern(String domain , String serverName);
	String getObjectNamePattern(String domain , String serverName, String mbeanType);
	String getMBeanDomainName();
	Map getNumaricPropertyNameAndValueMap(String mbeanTypeName,String serverString);
	String getDomainName();
	ObjectName getMBeansObjectNamesNew(String serverNameString);
	String getCurrentRunningServerName();
	/**
	 * MBeanHelper calls this when the database monitor MBean must be registered again from the
	 * current settings.
	 */
	void unregisterAndRegisterMbean();
	

}
