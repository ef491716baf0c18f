/*
 * The agent's MBean metadata service (/mbeanServiceController), asked about this JVM's MBeans as
 * the sensors, persisted MBeans and knom editor ask it.
 */
package com.telmezo.knoms.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each call uses a new MBeanServiceController; the only shared state is the pool that setUp
 * registers.
 */
public class MBeanServiceControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// Gives the ThreadPool type one known MBean, http-meta-1, with 5 busy threads and
		// maxThreads 50.
		FakeThreadPool.register("http-meta-1", 5, 50);
	}

	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MBeanServiceController().service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void describesTheTypesNamesAndNumericValuesOfTheMBeans() throws Exception
	{
		// The agent type is expected to be Tomcat.
		assertEquals("Tomcat", call("command", "agentType"));
		assertTrue(call("command", "bean_runtime_mbean_type_for_sensors").contains("<string>ThreadPool</string>"));
		// The quotes that are part of the name come back XML-escaped as &quot; inside the string
		// element.
		assertTrue(call("command", "name_runtime_mbean_type_for_sensors", "type", "ThreadPool").contains("<string>&quot;http-meta-1&quot;</string>"));
		// The name is passed with its quotes, exactly as it appears in the ObjectName key.
		String values = call("command", "getNumaricPropertyNameAndValueMap", "type", "ThreadPool", "name", "\"http-meta-1\"");
		// Each numeric property is expected as a name string followed on the next indented line by
		// its value string; maxThreads pairs with 50.
		assertTrue(values, values.contains("<string>maxThreads</string>\n    <string>50</string>"));
	}

	@Test
	public void tellsWhetherAnMBeanIsPresent() throws Exception
	{
		assertEquals("true", call("command", "isMBeanPresent", "type", "ThreadPool", "name", "\"http-meta-1\""));
		// No MBean is registered under this name, so the answer is the text false.
		assertEquals("false", call("command", "isMBeanPresent", "type", "ThreadPool", "name", "\"http-none\""));
	}
}
