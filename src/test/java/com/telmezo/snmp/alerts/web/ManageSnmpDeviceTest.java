/*
 * The SNMP devices page (ManageSnmpDevice) against an SNMP agent run in the test: add a device
 * (its MIB zip is written from the home's mibs/), test it, change its port (the cached device is
 * dropped), and delete it; a second device of the same name is refused and leaves the first one's
 * MIB zip as it was.
 */
package com.telmezo.snmp.alerts.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.telmezo.TestHome;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.snmp.SnmpTestAgent;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManageSnmpDeviceTest {

	private static SnmpTestAgent agent = new SnmpTestAgent();
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		port = agent.start();
		// the page reads the request's address for its links
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setRequest((HttpServletRequest) Proxy.newProxyInstance(ManageSnmpDeviceTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getServerPort")) {
							return 8080;
						}
						return method.getName().equals("getContextPath") ? "/applicare" : "localhost";
					}
				}));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		agent.stop();
	}

	/**
	 * Builds a page filled in like the add-device form: device core1, SNMP version given as the
	 * "Version 2c" label, community public, an empty category name and the Local/Host MIB.
	 */
	private static ManageSnmpDevice form(int devicePort) {
		ManageSnmpDevice page = new ManageSnmpDevice();
		page.setCategory("Network");
		page.setCategoryName("");
		page.setDeviceName("core1");
		page.setHost("127.0.0.1");
		page.setPort(String.valueOf(devicePort));
		page.setSnmpVersion("Version 2c");
		page.setCommunity("public");
		page.setMibOrganization("Local");
		page.setMibName("Host");
		return page;
	}

	/**
	 * Collects the entry names of a zip and closes it once every entry has been read.
	 */
	private static Set<String> entries(File zip) throws Exception {
		Set<String> entries = new HashSet<String>();
		ZipFile zipFile = new ZipFile(zip);
		for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
			entries.add(e.nextElement().getName());
		}
		zipFile.close();
		return entries;
	}

	@Test
	public void addTestEditAndDeleteDevice() throws Exception {
		// Adding a device writes mibs/devices/<name>.zip under the home, holding the
		// organization's HOST-SYSTEM.mib together with the standard BASE-SMI.mib.
		assertEquals("success", form(port).AddDevice());
		File zip = new File(System.getProperty("telmezo_home"), "mibs/devices/core1.zip");
		Set<String> entries = entries(zip);
		assertTrue(entries.contains("BASE-SMI.mib") && entries.contains("HOST-SYSTEM.mib"));

		ManageSnmpDevice test = form(port);
		// The test reads the device through the agent, and its message carries the agent's "test
		// agent" value. The device's cached invoker then uses the added port.
		assertEquals("success", test.testDevice());
		assertTrue(test.getActionMessages().iterator().next().contains("test agent"));
		assertEquals(port, SnmpInvokerFactory.getSnmpInvoker("core1").getPort());

		// Nothing listens on port + 1, but nothing is sent there. The point is that the cached
		// invoker now reports the new port, so the old one was dropped.
		assertEquals("success", form(port + 1).editDevice());
		assertEquals(port + 1, SnmpInvokerFactory.getSnmpInvoker("core1").getPort());

		// Deleting needs only the device name.
		ManageSnmpDevice delete = new ManageSnmpDevice();
		delete.setDeviceName("core1");
		assertEquals("success", delete.deleteDevice());
		// The delete must remove all three: the row, the cached invoker and the MIB zip.
		assertNull(new SnmpDeviceDaoImpl().getDevice("core1"));
		assertNull(SnmpInvokerFactory.getSnmpInvoker("core1"));
		assertFalse(zip.exists());
	}

	@Test
	public void deviceOfATakenNameLeavesTheMibZip() throws Exception {
		// Using core2 keeps this test apart from core1, whatever order the tests run in.
		ManageSnmpDevice first = form(port);
		first.setDeviceName("core2");
		assertEquals("success", first.AddDevice());
		ManageSnmpDevice second = form(port);
		second.setDeviceName("core2");
		// The second add uses a different MIB. If it had rewritten the zip before being refused,
		// HOST-SYSTEM.mib would be gone and the check at 704 would fail.
		second.setMibName("None");
		assertEquals("error", second.AddDevice());
		assertTrue(entries(new File(System.getProperty("telmezo_home"), "mibs/devices/core2.zip")).contains("HOST-SYSTEM.mib"));
		ManageSnmpDevice delete = new ManageSnmpDevice();
		delete.setDeviceName("core2");
		assertEquals("success", delete.deleteDevice());
	}
}
