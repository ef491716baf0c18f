/*
 * The MBean browser and pool figures of the Tomcat host (ServiceFactory's services over the
 * platform MBean server): MBean types and names, attributes with and without values, one value,
 * the existence check, data source pools and deployed web applications as Tomcat registers them
 * (Catalina:type=DataSource, Catalina:j2eeType=WebModule MBeans registered here for the test).
 */
package com.telmezo.server.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.bean.DataSourceInfo;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Registers three DynamicMBeans in the platform MBean server before the tests and removes them
 * afterwards: one data source pool and two web modules under Catalina names. MBeanHelper and
 * ServiceFactory then read them next to the JVM's own java.lang MBeans. Attributes serves fixed
 * values and describes each as a read-only attribute typed by its value's class. One test checks
 * the XML MBeanHelper builds for types, names and attributes, and the single values it reads. The
 * other checks the pool figures, application names and agent type that ServiceFactory reports.
 */
public class MBeanHelperTest
{
	/**
	 * An MBean with fixed attribute values, named as Tomcat's modeler names them (maxTotal...).
	 */
	public static class Attributes implements DynamicMBean
	{
		/**
		 * Attribute name to value; it also defines the list getMBeanInfo reports.
		 */
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Attributes(Object... namesAndValues)
		{
			// Arguments come as name-value pairs and must be even in number. ("maxTotal", 20)
			// stores maxTotal → 20.
			for (int i = 0; i < namesAndValues.length; i += 2)
			{
				values.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		}

		public Object getAttribute(String name) throws AttributeNotFoundException
		{
			// An unknown name throws AttributeNotFoundException, as JMX expects for a missing
			// attribute.
			if (!values.containsKey(name)) throw new AttributeNotFoundException(name);
			return values.get(name);
		}

		public MBeanInfo getMBeanInfo()
		{
			List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
			for (Map.Entry<String, Object> e : values.entrySet())
			{
				// The type is the value's runtime class; 20 is boxed, so it gives
				// java.lang.Integer. Each attribute is readable, not writable, and not an
				// is-getter.
				infos.add(new MBeanAttributeInfo(e.getKey(), e.getValue().getClass().getName(), "", true, false, false));
			}
			// No constructors, operations or notifications are described.
			return new MBeanInfo(getClass().getName(), "", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
		}

		public void setAttribute(Attribute attribute)
		{
		}

		public AttributeList getAttributes(String[] names)
		{
			// Bulk reads always return an empty list; only getAttribute reports values.
			return new AttributeList();
		}

		public AttributeList setAttributes(AttributeList attributes)
		{
			return attributes;
		}

		public Object invoke(String action, Object[] params, String[] signature)
		{
			return null;
		}
	}

	/**
	 * The pool name's value is quoted; the web modules are the shop app and the root context.
	 */
	private static final String[] NAMES = { "Catalina:type=DataSource,class=javax.sql.DataSource,name=\"jdbc/shop\"",
			"Catalina:j2eeType=WebModule,name=//localhost/shop,J2EEApplication=none,J2EEServer=none",
			"Catalina:j2eeType=WebModule,name=//localhost/,J2EEApplication=none,J2EEServer=none" };

	@BeforeClass
	public static void register() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// These pool figures come back as max 20, active 3 and idle 2 in
		// dataSourcePoolsAndDeployedApps.
		server.registerMBean(new Attributes("maxTotal", 20, "numActive", 3, "numIdle", 2), new ObjectName(NAMES[0]));
		server.registerMBean(new Attributes("path", "/shop"), new ObjectName(NAMES[1]));
		// An empty path is the root context, which the applications service lists as ROOT.
		server.registerMBean(new Attributes("path", ""), new ObjectName(NAMES[2]));
	}

	@AfterClass
	public static void unregister() throws Exception
	{
		for (String name : NAMES)
		{
			// Unregistered so later test classes in the same JVM don't see these MBeans.
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(name));
		}
	}

	@Test
	public void typesNamesAttributesAndValues()
	{
		MBeanHelper helper = new MBeanHelper();
		String xml = helper.getMBeanTypesAndNamesXml();
		assertTrue(xml, xml.contains("<node name=\"Threading\" type=\"t\">\n\t<node name=\"java.lang:type=Threading\" tName=\"Threading\" type=\"b\"/>"));
		// Expects the canonical name, with keys sorted as class, name, type and the quotes escaped
		// as &quot; for XML.
		assertTrue(xml, xml.contains("name=\"Catalina:class=javax.sql.DataSource,name=&quot;jdbc/shop&quot;,type=DataSource\" tName=\"DataSource\""));

		assertTrue(helper.isExistsMBeanTypeAndName("Memory", "java.lang:type=Memory"));
		assertFalse(helper.isExistsMBeanTypeAndName("Memory", "java.lang:type=Runtime"));

		String attrs = helper.getMBeanAttibutesAndVals("java.lang:type=Threading", false);
		assertTrue(attrs, attrs.contains("<node name=\"ThreadCount\" type=\"int\" canMonitor=\"true\"  value=\""));
		String names = helper.getMBeanAttibutesAndVals("java.lang:type=Threading", true);
		// With true only names and types are listed; no value attribute appears at all.
		assertTrue(names, names.contains("<node name=\"ThreadCount\" type=\"int\" canMonitor=\"true\" />"));
		assertFalse(names, names.contains("value="));

		assertEquals(System.getProperty("java.vm.name"), helper.getMBeanValue("java.lang:type=Runtime", "VmName"));
		// A missing attribute comes back as the string "null", not as an exception.
		assertEquals("null", helper.getMBeanValue("java.lang:type=Runtime", "NoSuchAttribute"));
		// array values are joined
		assertEquals("1,2,3", helper.getbaenValue(new int[] { 1, 2, 3 }));
		// Array elements are XML-escaped before they are joined.
		assertEquals("a,&lt;b&gt;", helper.getbaenValue(new String[] { "a", "<b>" }));
		// An empty array gives "null" rather than an empty string.
		assertEquals("null", helper.getbaenValue(new long[0]));
	}

	@Test
	public void dataSourcePoolsAndDeployedApps()
	{
		List<DataSourceInfo> pools = ServiceFactory.getDataSourceService().getDataSourceInfo();
		// Only the pool registered here is counted.
		assertEquals(1, pools.size());
		assertEquals("jdbc/shop", pools.get(0).getName());
		assertEquals(20, pools.get(0).getMaxConnections());
		assertEquals(3, pools.get(0).getActiveConnections());
		assertEquals(2, pools.get(0).getIdleConnections());
		// The root path "" becomes ROOT and "/shop" becomes shop, with ROOT listed first.
		assertEquals(Arrays.asList("ROOT", "shop"), ServiceFactory.getApplicationsService().getDeployedApps());
		assertEquals("Tomcat", ServiceFactory.getAgentType());
	}
}
