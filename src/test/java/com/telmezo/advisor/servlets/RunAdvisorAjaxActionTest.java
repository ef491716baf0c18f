/*
 * Run Advisor from the admin (RunAdvisorAjax.do): the admin asks the agent over HTTP to run its
 * advisor pass, the agent stores the recommendations (the admin's auth value now matches the
 * agent's), and the admin answers the summary, the charts and the AdvisorDisplay.do form.
 */
package com.telmezo.advisor.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunAdvisorAjaxActionTest
{
	private static String agent;

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		agent = FakeAgent.register();
		ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(false);
	}

	@AfterClass
	public static void tearDown()
	{
		FakeAgent.unregister();
	}

	@Test
	public void advisorRunsOnTheAgentAndTheAdminShowsItsSummary() throws Exception
	{
		int before = Integer.parseInt(new MySQLUtils().getSingleString("select count(*) from autoclean_recomm", new ArrayList()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunAdvisorAjaxAction().execute(null, null, FakeHttp.request(FakeHttp.params("selectedOption", agent), new HashMap<String, Object>()), res);
		String[] parts = FakeHttp.body(res, out).split("\\|\\|");
		assertEquals(6, parts.length);
		assertTrue(parts[0], parts[0].contains("ACTION='AdvisorDisplay.do'") && parts[0].contains("value='" + agent + "'"));
		assertTrue(parts[1], parts[1].contains("Threading"));
		assertTrue(parts[2], parts[2].contains("/servlet/DisplayChart?filename=jfreechart-"));
		assertEquals("true", parts[5].trim());
		assertTrue(Integer.parseInt(new MySQLUtils().getSingleString("select count(*) from autoclean_recomm", new ArrayList())) > before);
	}
}
