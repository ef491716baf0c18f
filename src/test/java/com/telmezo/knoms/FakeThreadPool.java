/*
 * Stands in for one of Tomcat's connector thread pool MBeans (Catalina:type=ThreadPool,name=...)
 * in this JVM's platform MBean server, with the int attributes maxThreads and currentThreadsBusy.
 */
package com.telmezo.knoms;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * A read-only DynamicMBean: its values are fixed at registration, and the three write or invoke
 * methods throw UnsupportedOperationException.
 */
public class FakeThreadPool implements DynamicMBean
{
	/**
	 * Keyed by attribute name. register() fills it before the bean is registered, and nothing
	 * changes it afterwards.
	 */
	private final Map<String, Integer> values = new HashMap<String, Integer>();

	/**
	 * The connector name is quoted inside the ObjectName, so "http-knom-1" gives
	 * Catalina:type=ThreadPool,name="http-knom-1". An existing bean under that name is
	 * unregistered first; test classes share the platform MBean server, and registering the same
	 * name twice would throw InstanceAlreadyExistsException.
	 */
	public static ObjectName register(String connector, int busy, int max) throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("Catalina:type=ThreadPool,name=\"" + connector + "\"");
		if (server.isRegistered(name))
		{
			server.unregisterMBean(name);
		}
		FakeThreadPool pool = new FakeThreadPool();
		pool.values.put("currentThreadsBusy", busy);
		pool.values.put("maxThreads", max);
		server.registerMBean(pool, name);
		return name;
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException
	{
		// Unknown names raise AttributeNotFoundException, as the DynamicMBean contract requires.
		if (!values.containsKey(attribute))
		{
			throw new AttributeNotFoundException(attribute);
		}
		return values.get(attribute);
	}

	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();
		for (String attribute : attributes)
		{
			// Unlike getAttribute, an unknown name here is not skipped: it goes into the list with
			// a null value.
			list.add(new Attribute(attribute, values.get(attribute)));
		}
		return list;
	}

	public MBeanInfo getMBeanInfo()
	{
		// Both attributes are described as readable, non-writable, non-"is" ints; there are no
		// constructors, operations or notifications.
		return new MBeanInfo(FakeThreadPool.class.getName(), "connector thread pool", new MBeanAttributeInfo[] {
				new MBeanAttributeInfo("currentThreadsBusy", "int", "busy threads", true, false, false),
				new MBeanAttributeInfo("maxThreads", "int", "thread limit", true, false, false) }, null, null, null);
	}

	public void setAttribute(Attribute attribute)
	{
		throw new UnsupportedOperationException();
	}

	public AttributeList setAttributes(AttributeList attributes)
	{
		throw new UnsupportedOperationException();
	}

	public Object invoke(String actionName, Object[] params, String[] signature)
	{
		throw new UnsupportedOperationException();
	}
}
