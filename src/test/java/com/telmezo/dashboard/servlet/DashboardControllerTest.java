/*
 * The admin's /dashboard servlet: commands it answers itself (refresh time, the session's
 * duration, read-only flag, time zone), the search, the plugin resources listed as one XML
 * document, and the proxy that hands any command with server=<name> to that server's agent (a
 * fake agent on loopback) with the server's secret token, to the server's own address whatever url
 * the request gives, and reports an agent that fails; the /AppServersAndUrls list of servers.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.charts.servlet_data.AppServersAndUrls;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.login.TokenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class DashboardControllerTest
{
	private static DashboardController servlet;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// init(true) is called only when there is no runtime or it is not the admin, so an admin
		// runtime that already exists is left as it is.
		if (ServerRuntimeService.getInstance() == null || !ServerRuntimeService.getInstance().isAdmin())
		{
			ServerRuntimeService.init(true);
		}
		servlet = new DashboardController();
		servlet.init();
	}

	/**
	 * The session map is handed to every request, so values one command stores in the session are
	 * seen by the next call made with the same map.
	 */
	static String call(DashboardController servlet, Map<String, Object> session, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		servlet.service(FakeHttp.request(FakeHttp.params(params), session), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void commandsAnsweredByTheServlet() throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("readonlyuser", Boolean.FALSE);
		assertEquals("<data><node value=\"60000\" /></data>", call(servlet, session, "q", "autoRefreshTime"));
		assertEquals("1440n", call(servlet, session, "q", "setcomboDurationInSession", "duration", "1440n"));
		assertEquals("1440n", call(servlet, session, "q", "fetchcomboDurationFromSession"));
		assertEquals("<node>false</node>", call(servlet, session, "q", "isReadOnly"));
		assertEquals(TimeZone.getDefault().getID(), call(servlet, session, "q", "getAgentTimezone"));
		// An unknown command gets an empty body rather than an error.
		assertEquals("", call(servlet, session, "q", "noSuchCommand"));
	}

	@Test
	public void searchIsAnsweredWithWhatMatches() throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("readonlyuser", Boolean.FALSE);
		// other tests' rows of the last hour may match "admin" too
		String xml = call(servlet, session, "q", "search", "dt", "60n", "search", "admin");
		assertTrue(xml, xml.startsWith("<data><i ") && xml.contains(" hasUser=\"true\" "));
		xml = call(servlet, session, "q", "search", "dt", "60n", "search", "zq-nothing");
		// A term that matches nothing sets every flag to false.
		assertEquals(xml, "<data><i hasUEM=\"false\" hasBTM=\"false\" hasProfiling=\"false\" hasErrors=\"false\" hasAlert=\"false\" hasUser=\"false\" hasLDAPUser=\"false\"/></data>", xml);
	}

	@Test
	public void pluginResourcesAreListedAsOneXmlDocument() throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		call(servlet, session, "q", "pluginSaveRes", "xml", "<resource plugin=\"mysql\" type=\"MySQL 5.x\" name=\"listed\"/>");
		String xml = call(servlet, session, "q", "pluginGetRes");
		// Parsing throws if the listing is not a single well-formed document, which fails the
		// test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertTrue(xml, xml.contains("name=\"listed\""));
	}

	@Test
	public void commandsWithAServerGoToItsAgent() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", "proxied1");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		agent.replies.put("dataServerOS", "Linux");
		agent.replies.put("dataVersion", "<version version=\"Telmezo Applicare 7.2.0\"/>");
		agent.replies.put("mbeanGetValue", "42");
		Map<String, Object> session = new HashMap<String, Object>();
		try
		{
			// The server is registered under the name the agent reports for testConnect
			// (proxied1), not under the name parameter x. That is why later commands and the
			// removal use proxied1.
			assertEquals("successXXXproxied1", call(servlet, session, "q", "settingsAddServer", "name", "x", "ip", "127.0.0.1", "port",
					String.valueOf(agent.getPort()), "protocol", "http", "apps", "shop"));
			agent.requests.clear();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpServletResponse res = FakeHttp.response(out);
			new AppServersAndUrls().doGet(FakeHttp.request(FakeHttp.params(), session), res);
			// The list holds one "name - url" line per server, ending with the platform line
			// separator.
			assertEquals("proxied1 - http://127.0.0.1:" + agent.getPort() + System.lineSeparator(), FakeHttp.body(res, out));

			assertEquals("42", call(servlet, session, "q", "mbeanGetValue", "server", "proxied1", "id", "java.lang:type=Runtime", "attribute", "Uptime"));
			// the admin's polling threads may ping the agent meanwhile
			String sent = "";
			// Keeps the last mbeanGetValue request, since polling traffic can be interleaved with
			// it.
			for (String request : agent.requests)
			{
				sent = request.contains("q=mbeanGetValue") ? request : sent;
			}
			// The proxy adds the secret token, URL-encodes values (":" becomes %3A and "=" becomes
			// %3D) and does not forward the server parameter.
			assertTrue(sent, sent.contains("token=" + TokenManager.SERVER_SECRET_TOKEN));
			assertTrue(sent, sent.contains("id=java.lang%3Atype%3DRuntime"));
			assertFalse(sent, sent.contains("server="));

			// a url given beside the server does not take the command away from the server's agent
			FakeAgent other = new FakeAgent();
			other.replies.put("mbeanGetValue", "7");
			try
			{
				assertEquals("42", call(servlet, session, "q", "mbeanGetValue", "server", "proxied1", "url", "http://127.0.0.1:" + other.getPort(),
						"id", "java.lang:type=Runtime", "attribute", "Uptime"));
				// The other fake agent must have received nothing, showing the url parameter was
				// ignored in favour of proxied1's address.
				assertTrue(other.requests.toString(), other.requests.isEmpty());
			}
			finally
			{
				other.stop();
			}

			// A command the fake agent has no canned reply for ends in this message, which names
			// the agent's /applicare_agent/dashboard URL.
			assertEquals("Unable to get data from remote URL:http://127.0.0.1:" + agent.getPort() + "/applicare_agent/dashboard",
					call(servlet, session, "q", "dataNotAnswered", "server", "proxied1"));
		}
		finally
		{
			agent.stop();
			// The registered server is removed in finally so it does not remain for later tests.
			call(servlet, session, "q", "settingsRemoveServer", "name", "proxied1");
		}
	}
}
