/*
 * The agent's /dashboard servlet: a command carrying the server's secret token is answered, a
 * wrong token is refused with 403 and a request without token or login is sent to the admin's
 * login page; the admin's checks (name, download, version) are answered.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.login.TokenManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentDashboardControllerTest
{
	/**
	 * A single servlet instance is initialised once in setUp and shared by both tests.
	 */
	private static DashboardController servlet;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// Passing false runs the runtime as the agent for this class; tearDown passes true to
		// restore the admin role the other tests in the JVM expect.
		ServerRuntimeService.init(false);
		servlet = new DashboardController();
		servlet.init();
	}

	@AfterClass
	public static void tearDown()
	{
		ServerRuntimeService.init(true);
	}

	/**
	 * The sent map collects what the response reports, such as status and redirect. The same map
	 * is reused across the calls within a test.
	 */
	private byte[] callBytes(Map<String, Object> sent, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out, sent);
		servlet.service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		res.getWriter().flush();
		return out.toByteArray();
	}

	private String call(Map<String, Object> sent, String... params) throws Exception
	{
		return new String(callBytes(sent, params), "UTF-8");
	}

	@Test
	public void onlyTheSecretTokenOrALoginIsServed() throws Exception
	{
		Map<String, Object> sent = new HashMap<String, Object>();
		// A request carrying the server's secret token is answered directly.
		assertEquals("ping", call(sent, "q", "testPing", "token", TokenManager.SERVER_SECRET_TOKEN));

		// A wrong token gives an empty body with status 403, not a redirect.
		assertEquals("", call(sent, "q", "testPing", "token", "wrong"));
		assertEquals(HttpServletResponse.SC_FORBIDDEN, sent.get("status"));

		// With no token and no login in the empty session, the request is redirected to the
		// admin's console login page, with the original request passed in the url parameter.
		assertEquals("", call(sent, "q", "testPing"));
		String redirect = (String) sent.get("redirect");
		assertTrue(redirect, redirect.startsWith("http://127.0.0.1:8080/applicare/login/console.jsp?url="));
	}

	@Test
	public void adminChecksOfTheAgent() throws Exception
	{
		Map<String, Object> sent = new HashMap<String, Object>();
		String token = TokenManager.SERVER_SECRET_TOKEN;
		assertEquals(ServerRuntimeService.getApplicareServerName(), call(sent, "q", "testConnect", "token", token));
		// testDownload is checked by byte count (256000) because its body is not meant to be read
		// as text.
		assertEquals(256000, callBytes(sent, "q", "testDownload", "token", token).length);
		assertTrue(call(sent, "q", "dataVersion", "token", token).startsWith("<version name="));
	}
}
