/*
 * This JVM's MBeans and thread dumps through MBeanController: the MBean tree, attributes without
 * values, heap dump support, data source pools, and a thread dump taken, listed by server, read
 * and deleted.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class MBeanControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MBeanController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void mbeansOfThisJvm() throws Exception
	{
		assertTrue(call("q", "mbeanGetTypesAndNames").contains("<node name=\"java.lang:type=Memory\" tName=\"Memory\" type=\"b\"/>"));
		assertEquals("true", call("q", "mbeanisExistsMBeanTypesAndValue", "type", "Memory", "bean", "java.lang:type=Memory"));
		String attrs = call("q", "mbeanGetAttributesAndVals", "id", "java.lang:type=Memory", "excludeValue", "true");
		assertTrue(attrs, attrs.contains("<node name=\"ObjectPendingFinalizationCount\" type=\"int\" canMonitor=\"true\" />"));
		assertEquals("true", call("q", "mbeanHeapDumpAvailable"));
		assertEquals("<data>\n</data>", call("q", "mbeanDSStats"));
	}

	@Test
	public void threadDumpIsTakenListedReadAndDeleted() throws Exception
	{
		assertEquals("success", call("q", "mbeanThreadDump"));
		String server = ServerRuntimeService.getApplicareServerName();
		String list = call("q", "mbeanGetDumps");
		Matcher m = Pattern.compile("<n l=\"" + Pattern.quote(server) + "\">\\s*<n l=\"[^\"]+\" id=\"(\\d+)\"").matcher(list);
		assertTrue(list, m.find());
		String id = m.group(1);

		String dump = call("q", "mbeanGetDump", "id", id);
		assertTrue(dump.startsWith("<data><management-info>"));
		assertTrue(dump.contains("name=\"main\""));

		assertEquals("success", call("q", "mbeanDeleteDump", "id", id));
		assertFalse(call("q", "mbeanGetDumps").contains("id=\"" + id + "\""));
	}
}
