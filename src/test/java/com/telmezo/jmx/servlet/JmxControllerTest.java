/*
 * The JMX attribute servlet (/jmx q=getPropertyValue): the value of one attribute of one of this
 * JVM's MBeans, and nothing, with status 500, for an attribute the MBean lacks.
 */
package com.telmezo.jmx.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class JmxControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// Registers a thread pool MBean named http-jmx-1 in the Catalina domain; its maxThreads
		// reads 12 below.
		FakeThreadPool.register("http-jmx-1", 2, 12);
	}

	private static String value(String name, String property, Map<String, Object> sent) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// sent records what the response was given, such as the status code.
		HttpServletResponse res = FakeHttp.response(out, sent);
		new JmxController().service(FakeHttp.request(FakeHttp.params("q", "getPropertyValue", "name", name, "property", property),
				new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void answersTheValueOfAnAttribute() throws Exception
	{
		Map<String, Object> sent = new HashMap<String, Object>();
		assertEquals("12", value("Catalina:type=ThreadPool,name=\"http-jmx-1\"", "maxThreads", sent));
		// A successful answer sets no status.
		assertEquals(null, sent.get("status"));
		// sent is reused, so the 500 below can only come from the missing attribute's request.
		assertEquals("", value("Catalina:type=ThreadPool,name=\"http-jmx-1\"", "minSpareThreads", sent));
		assertEquals(500, sent.get("status"));
	}
}
