/*
 * The log monitor: once started, a warning the server logs is stored for this server and the
 * log monitor viewer (q=messagesGetByDate) finds it by its text; an info message is not stored.
 * As under Tomcat's logging.properties, the host's logger has handlers of its own and keeps its
 * records from the root: a SEVERE message the server logs there for the agent's context is stored
 * and shown too.
 */
package com.telmezo.services.logmonitor.servlet;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.services.LogMonitorService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogMonitorControllerTest
{
	private static final Logger HOST = Logger.getLogger("org.apache.catalina.core.ContainerBase.[Catalina].[localhost]");

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		HOST.setUseParentHandlers(false);
	}

	private static String call(String... params) throws Exception
	{
		LogMonitorController controller = new LogMonitorController();
		controller.init();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		controller.service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void loggedWarningIsShown() throws Exception
	{
		LogMonitorService.start();
		Logger.getLogger("com.example.shop").warning("payment gateway down");
		Logger.getLogger("com.example.shop").info("payment gateway slow");
		String server = ServerRuntimeService.getApplicareServerName();
		long now = System.currentTimeMillis();
		String range = (now - 3600000) + "~" + (now + 60000) + "c";
		String xml = call("q", "messagesGetByDate", "d", range, "server", server, "search", "gateway", "max", "10");
		assertTrue(xml, xml.contains("module=\"com.example.shop\" message=\"payment gateway down\""));
		assertTrue(xml, !xml.contains("payment gateway slow"));
	}

	@Test
	public void serverSevereIsShown() throws Exception
	{
		LogMonitorService.start();
		Logger.getLogger(HOST.getName() + ".[/applicare_agent]").severe("Exception starting filter [shopFilter]");
		String server = ServerRuntimeService.getApplicareServerName();
		long now = System.currentTimeMillis();
		String range = (now - 3600000) + "~" + (now + 60000) + "c";
		String xml = call("q", "messagesGetByDate", "d", range, "server", server, "search", "shopFilter", "max", "10");
		assertTrue(xml, xml.contains("message=\"Exception starting filter [shopFilter]\""));
	}
}
