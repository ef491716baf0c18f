/*
 * The log monitor: once started, a warning the server logs is stored for this server and the
 * log monitor viewer (q=messagesGetByDate) finds it by its text; an info message is not stored.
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
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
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
}
