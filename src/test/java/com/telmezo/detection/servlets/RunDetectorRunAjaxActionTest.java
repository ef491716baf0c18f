/*
 * Run Detector from the admin (RunDetectorRunAjax.do): the agent runs its deployed detector knoms
 * and the admin answers the problem count, the charts and the DetectionDisplay.do form; a server
 * it cannot reach gets a message.
 */
package com.telmezo.detection.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunDetectorRunAjaxActionTest
{
	/**
	 * Server name the fake agent is registered under, sent as selectedOption.
	 */
	private static String agent;

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// Registers the fake agent and keeps its name. tearDown unregisters it so later tests do
		// not see it.
		agent = FakeAgent.register();
		FakeThreadPool.register("http-admin-detect", 99, 100);
		// An "equal 99" condition matches only the pool registered here with 99 busy threads.
		new KnomDaoImpl().insert(new RuleDef("<knom><meta-data title=\"Pool full\" type=\"WL\" mbean=\"ThreadPool\" advisor=\"false\" detector=\"true\" deploy=\"true\" description=\"d\"/>"
				+ "<condition property=\"currentThreadsBusy\" operator=\"equal\" type=\"int\" value=\"99\"/><perform value=\"full\"/></knom>"));
	}

	@AfterClass
	public static void tearDown()
	{
		FakeAgent.unregister();
	}

	@Test
	public void detectorRunsOnTheAgentAndTheAdminShowsItsProblems() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunDetectorRunAjaxAction().execute(null, null, FakeHttp.request(FakeHttp.params("selectedOption", agent), new HashMap<String, Object>()), res);
		String body = FakeHttp.body(res, out);
		// The reply's fields are separated by "||". The test expects six: the DetectionDisplay.do
		// form first, the chart link third and a "true" flag last.
		String[] parts = body.split("\\|\\|");
		assertEquals(body, 6, parts.length);
		assertTrue(parts[0], parts[0].contains("ACTION='DetectionDisplay.do'") && parts[0].contains("value='" + agent + "'"));
		assertTrue(parts[2], parts[2].contains("/servlet/DisplayChart?filename=jfreechart-"));
		// The last field is trimmed before comparing, so whitespace around it does not fail the
		// test.
		assertEquals("true", parts[5].trim());
	}

	@Test
	public void serverItCannotReachIsAnsweredWithAMessage() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// A name that no registered server has.
		new RunDetectorRunAjaxAction().execute(null, null, FakeHttp.request(FakeHttp.params("selectedOption", "noSuchServer"), new HashMap<String, Object>()), res);
		assertTrue(FakeHttp.body(res, out).startsWith("There was a problem retrieving the Detector results."));
	}
}
