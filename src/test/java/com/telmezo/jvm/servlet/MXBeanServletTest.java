/*
 * The realtime XML servlet (/mx) in the agent role: with this server's name and a valid token it
 * answers <data> with one element per requested writer; a wrong token is refused.
 */
package com.telmezo.jvm.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.login.TokenManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MXBeanServletTest
{
	@BeforeClass
	public static void agent() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "jvmtest");
		}
		TestHome.init();
		ServerRuntimeService.init(false);
	}

	@AfterClass
	public static void admin()
	{
		// the other tests of this JVM work as the admin
		ServerRuntimeService.init(true);
	}

	private static String get(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MXBeanServlet().service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void memoryAndThreadsOfThisJvm() throws Exception
	{
		String xml = get("server", ServerRuntimeService.getApplicareServerName(), "type", "memory,thread,dashboardperf", "q", "stacktrace",
				"threadId", String.valueOf(Thread.currentThread().getId()), "token", TokenManager.SERVER_SECRET_TOKEN);
		assertTrue(xml, xml.contains("<data>"));
		assertTrue(xml, xml.matches("(?s).*<memory-info>\\s*<heap used=\"[0-9]+\" committed=\"[0-9]+\" max=\"-?[0-9]+\" />.*<pool .*"));
		assertTrue(xml, xml.contains("name=\"" + Thread.currentThread().getName() + "\""));
		assertTrue(xml, xml.contains("memoryAndThreadsOfThisJvm"));
		// without a graph parameter too
		assertTrue(xml, xml.matches("(?s).*<line heap=\"[0-9]+\" cpu=\"-?[0-9]+\" .*"));
	}

	@Test
	public void anotherServerOrABadTokenGetsNoData() throws Exception
	{
		assertEquals(-1, get("server", "other", "type", "memory", "token", TokenManager.SERVER_SECRET_TOKEN).indexOf("memory-info"));
		assertEquals(-1, get("server", ServerRuntimeService.getApplicareServerName(), "type", "memory", "token", "wrong").indexOf("memory-info"));
	}
}
