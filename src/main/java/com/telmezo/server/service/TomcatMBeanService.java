/*
 * MBeanService of a Tomcat host: reads the MBeans of this JVM's platform MBean server, where
 * Tomcat registers its Catalina MBeans (domain "Catalina", key "type") beside the JVM's own
 * (java.lang...). The type of an MBean is the value of its type key (type, Type or j2eeType, else
 * its domain), its name the value of its name key (else the whole object name). Every lookup that
 * fails (no such MBean, attribute or a malformed pattern) is logged and answers null or an empty
 * result.
 */
package com.telmezo.server.service;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.domain.MBean;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.domain.MBeanType;
import com.telmezo.utils.Log;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class TomcatMBeanService implements MBeanService {

	/**
	 * Domain under which Tomcat registers its MBeans.
	 */
	public static final String TOMCAT_DOMAIN = "Catalina";

	/**
	 * Name of this server's database monitor MBean.
	 */
	public static final String DB_MONITOR_MBEAN = "com.telmezo:Name=Oracle,ServerRuntime=%s,Type=Applicare_DBMonitor";

	private static final String[] TYPE_KEYS = { "type", "Type", "j2eeType" };
	private static final String[] NAME_KEYS = { "name", "Name" };

	public MBeanServer getServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	public MBeanServer getMBeanServer() {
		return getServer();
	}

	public Set<String> getMBeanTypes() {
		Set<String> types = new TreeSet<String>();
		for (ObjectName on : getMBeansObjectNames("*:*")) {
			types.add(getMBeanType(on));
		}
		return types;
	}

	public List<MBeanType> getMBeanTypesAndNames() {
		Map<String, MBeanType> types = new TreeMap<String, MBeanType>();
		Set<String> names = new TreeSet<String>();
		for (ObjectName on : getMBeansObjectNames("*:*")) {
			names.add(on.getCanonicalName());
		}
		for (String name : names) {
			try {
				String type = getMBeanType(new ObjectName(name));
				MBeanType mbeanType = types.get(type);
				if (mbeanType == null) {
					mbeanType = new MBeanType(type);
					types.put(type, mbeanType);
				}
				mbeanType.getMbeans().add(new MBean(name));
			} catch (Exception e) {
				Log.debug("Skipping MBean " + name + ": " + e.getMessage());
			}
		}
		return new ArrayList<MBeanType>(types.values());
	}

	public List<MBeanAttribute> getMBeanAttibutesAndVals(String id) {
		List<MBeanAttribute> attributes = new ArrayList<MBeanAttribute>();
		try {
			ObjectName on = new ObjectName(id);
			for (MBeanAttributeInfo info : getServer().getMBeanInfo(on).getAttributes()) {
				if (info.isReadable()) {
					attributes.add(toAttribute(on, info));
				}
			}
		} catch (Exception e) {
			Log.error("Failed to read the attributes of MBean " + id, e);
		}
		return attributes;
	}

	public Set<ObjectInstance> getMBeans(String mbeanType) {
		try {
			return getServer().queryMBeans(new ObjectName(mbeanType), null);
		} catch (Exception e) {
			Log.error("Failed to query MBeans " + mbeanType, e);
			return new HashSet<ObjectInstance>();
		}
	}

	public Set<ObjectName> getMBeansObjectNames(String mbeanType) {
		try {
			return getServer().queryNames(new ObjectName(mbeanType), null);
		} catch (Exception e) {
			Log.error("Failed to query MBeans " + mbeanType, e);
			return new HashSet<ObjectName>();
		}
	}

	public Object getAttribute(ObjectName on, String attrName) {
		try {
			return getServer().getAttribute(on, attrName);
		} catch (Exception e) {
			Log.debug("Failed to read " + attrName + " of " + on + ": " + e.getMessage());
			return null;
		}
	}

	public Object getAttribute(String on, String attrName) {
		try {
			return getAttribute(new ObjectName(on), attrName);
		} catch (Exception e) {
			Log.debug("Invalid MBean name " + on + ": " + e.getMessage());
			return null;
		}
	}

	public MBeanAttribute getAttributeInfo(ObjectName on, String attribute) {
		try {
			for (MBeanAttributeInfo info : getServer().getMBeanInfo(on).getAttributes()) {
				if (info.getName().equals(attribute)) {
					return toAttribute(on, info);
				}
			}
		} catch (Exception e) {
			Log.debug("Failed to read the attributes of " + on + ": " + e.getMessage());
		}
		return null;
	}

	public String getMBeanType(ObjectName on) {
		for (String key : TYPE_KEYS) {
			if (on.getKeyProperty(key) != null) {
				return on.getKeyProperty(key);
			}
		}
		return on.getDomain();
	}

	public HashMap<String, String> getReturnsMBeanPropertiesNameAndTypeMap(String mbeanType) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (ObjectName on : getObjectNamesOfType(mbeanType)) {
			map.putAll(getPropertiesAndTypeMap(on));
		}
		return map;
	}

	public HashMap<String, String> getPropertiesAndTypeMap(ObjectName on) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			for (MBeanAttributeInfo info : getServer().getMBeanInfo(on).getAttributes()) {
				map.put(info.getName(), info.getType());
			}
		} catch (Exception e) {
			Log.debug("Failed to read the attributes of " + on + ": " + e.getMessage());
		}
		return map;
	}

	public Set<String> getAllRuntimeMBeanTypeSet() {
		return getMBeanTypes();
	}

	/**
	 * @return the types whose MBeans have attributes that can be set
	 */
	public Set<String> getAllConfigMBeanTypeSet() {
		Set<String> types = new TreeSet<String>();
		for (ObjectName on : getMBeansObjectNames("*:*")) {
			try {
				for (MBeanAttributeInfo info : getServer().getMBeanInfo(on).getAttributes()) {
					if (info.isWritable()) {
						types.add(getMBeanType(on));
						break;
					}
				}
			} catch (Exception e) {
				Log.debug("Failed to read the attributes of " + on + ": " + e.getMessage());
			}
		}
		return types;
	}

	public Set<String> getProperties(ObjectName on) {
		return new TreeSet<String>(getPropertiesAndTypeMap(on).keySet());
	}

	public Set<String> getReturnsProperties(String mbeanType) {
		return new TreeSet<String>(getReturnsMBeanPropertiesNameAndTypeMap(mbeanType).keySet());
	}

	public Set<String> getNumericProperties(String mbeanType) {
		Set<String> properties = new TreeSet<String>();
		for (Map.Entry<String, String> entry : getReturnsMBeanPropertiesNameAndTypeMap(mbeanType).entrySet()) {
			if (isNumeric(entry.getValue())) {
				properties.add(entry.getKey());
			}
		}
		return properties;
	}

	public String getMBeanName(ObjectName on) {
		for (String key : NAME_KEYS) {
			if (on.getKeyProperty(key) != null) {
				return on.getKeyProperty(key);
			}
		}
		return on.getCanonicalName();
	}

	/**
	 * @return the pattern of the MBeans of a type in every domain (Tomcat's and the JVM's own), for
	 *         example *:type=ThreadPool,*
	 */
	public String getObjectNamePattern(String domain, String serverName) {
		return "*:type=" + serverName + ",*";
	}

	/**
	 * @return the pattern of the MBean of a type and name in a domain
	 */
	public String getObjectNamePattern(String domain, String serverName, String mbeanType) {
		return domain + ":type=" + serverName + ",name=" + mbeanType + ",*";
	}

	public String getMBeanDomainName() {
		return TOMCAT_DOMAIN;
	}

	/**
	 * @return the numeric attributes of the MBean of the given type and name with their values
	 */
	public Map getNumaricPropertyNameAndValueMap(String mbeanTypeName, String serverString) {
		Map<String, String> map = new TreeMap<String, String>();
		for (ObjectName on : getObjectNamesOfType(mbeanTypeName)) {
			if (serverString != null && !serverString.equals(getMBeanName(on))) {
				continue;
			}
			for (Map.Entry<String, String> entry : getPropertiesAndTypeMap(on).entrySet()) {
				if (isNumeric(entry.getValue())) {
					map.put(entry.getKey(), String.valueOf(getAttribute(on, entry.getKey())));
				}
			}
			break;
		}
		return map;
	}

	/**
	 * @return the name of Tomcat's engine, else the MBean domain
	 */
	public String getDomainName() {
		for (ObjectName on : getMBeansObjectNames(TOMCAT_DOMAIN + ":type=Engine")) {
			Object name = getAttribute(on, "name");
			if (name != null) {
				return name.toString();
			}
		}
		return getMBeanDomainName();
	}

	/**
	 * @return the MBean of Tomcat's server, null when it is not registered
	 */
	public ObjectName getMBeansObjectNamesNew(String serverNameString) {
		Set<ObjectName> names = getMBeansObjectNames(TOMCAT_DOMAIN + ":type=Server");
		return names.isEmpty() ? null : names.iterator().next();
	}

	public String getCurrentRunningServerName() {
		return ServerRuntimeService.getApplicareServerName();
	}

	/**
	 * Unregisters this server's database monitor MBean, so that the monitor registers it again
	 * with the current settings.
	 */
	public void unregisterAndRegisterMbean() {
		try {
			ObjectName on = new ObjectName(String.format(DB_MONITOR_MBEAN, ServerRuntimeService.getApplicareServerName()));
			if (getServer().isRegistered(on)) {
				getServer().unregisterMBean(on);
			}
		} catch (Exception e) {
			Log.error("Failed to unregister the database monitor MBean", e);
		}
	}

	private Set<ObjectName> getObjectNamesOfType(String mbeanType) {
		Set<ObjectName> names = new HashSet<ObjectName>();
		for (ObjectName on : getMBeansObjectNames("*:*")) {
			if (getMBeanType(on).equals(mbeanType)) {
				names.add(on);
			}
		}
		return names;
	}

	private MBeanAttribute toAttribute(ObjectName on, MBeanAttributeInfo info) {
		MBeanAttribute attribute = new MBeanAttribute();
		attribute.setName(info.getName());
		attribute.setType(info.getType());
		attribute.setValue(info.isReadable() ? getAttribute(on, info.getName()) : null);
		return attribute;
	}

	private boolean isNumeric(String type) {
		return "int".equals(type) || "java.lang.Integer".equals(type) || "long".equals(type) || "java.lang.Long".equals(type)
				|| "double".equals(type) || "java.lang.Double".equals(type) || "float".equals(type)
				|| "java.lang.Float".equals(type) || "short".equals(type) || "java.lang.Short".equals(type);
	}
}
