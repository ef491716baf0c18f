/*
 * The agent's advisor pass (RunAdvisorService): the shipped Tomcat advisor rules run on this JVM's
 * platform MBeans, so do the deployed advisor knoms of this agent type, and the recommendations
 * are stored only when the admin's auth value comes along; the advisor's date range starts at the
 * earliest stored result, and the displays count the custom-check hits of all runs.
 */
package com.telmezo.advisor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorDBUtils;
import com.telmezo.knoms.FakeThreadPool;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunAdvisorServiceTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		// TestHome.init runs after server.name is set, for the same reason as in the other advisor
		// tests.
		TestHome.init();
		ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(false);
		// The knom inserted next matches when currentThreadsBusy equals 77, the value given here.
		// Its perform template then renders "${currentThreadsBusy} busy" as "77 busy", which the
		// authorized test reads back.
		FakeThreadPool.register("http-advise-1", 77, 80);
		new KnomDaoImpl().insert(new RuleDef("<knom><meta-data title=\"Advised pool\" type=\"WL\" mbean=\"ThreadPool\" advisor=\"true\" detector=\"false\" deploy=\"true\" description=\"d\"/>"
				+ "<condition property=\"currentThreadsBusy\" operator=\"equal\" type=\"int\" value=\"77\"/><perform value=\"${currentThreadsBusy} busy\"/></knom>"));
	}

	/**
	 * With a null auth only adminServerURL is sent. The body is read after flushing the writer,
	 * because the fake writer may still hold buffered text.
	 */
	private static String run(String auth) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunAdvisorService().service(FakeHttp.request(auth == null
				? FakeHttp.params("adminServerURL", "http://127.0.0.1:8080")
				: FakeHttp.params("adminServerURL", "http://127.0.0.1:8080", "auth", auth),
				new java.util.HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	/**
	 * Rows from other tests stay in the shared database, so callers compare counts taken before
	 * and after a run rather than absolute numbers.
	 */
	private static int storedRecommendations()
	{
		return Integer.parseInt(new MySQLUtils().getSingleString(
				"select count(*) from autoclean_recomm where topic='JVM threads' and server_name_id is not null",
				new ArrayList()));
	}

	@Test
	public void authorizedRunStoresTheRuleRecommendation() throws Exception
	{
		int before = storedRecommendations();
		String xml = run("AUTH_KEY_PLACEHOLDER");
		assertTrue(xml, xml.startsWith("<advisorSummeryBean>"));
		assertTrue(xml, xml.contains("<string>Threading</string>"));
		assertTrue(xml, xml.contains("<isAuthorized>true</isAuthorized>"));
		// One authorized run is expected to add exactly one 'JVM threads' row bound to a server.
		assertEquals(before + 1, storedRecommendations());
		// The newest checks row for this topic (highest rl) must carry the rendered perform text.
		assertEquals("77 busy", new MySQLUtils().getSingleString(
				"select recommendation from checks where checkflag='1' and topic='Advised pool' order by rl desc limit 1", new ArrayList()));
	}

	@Test
	public void runWithoutTheAuthValueStoresNothing() throws Exception
	{
		int before = storedRecommendations();
		// Without the auth parameter the summary still comes back, but marked unauthorized, and
		// the stored count must not change.
		String xml = run(null);
		assertTrue(xml, xml.contains("<isAuthorized>false</isAuthorized>"));
		assertEquals(before, storedRecommendations());
	}

	@Test
	public void rangeStartsAtTheEarliestStoredResult() throws Exception
	{
		MySQLUtils db = new MySQLUtils();
		// For rangeServer the earliest result is in autoclean_recomm and the later one is in
		// checks. The expected answer is the earlier timestamp written month/day/year, so both
		// tables are consulted and the minimum is taken.
		db.runExecuteUpdate("insert into domain_info (dt, flag) values (?, '1'), (?, '1')", Arrays.asList("2020-01-05 10:00:00", "2020-03-07 10:00:00"));
		db.runExecuteUpdate("insert into autoclean_recomm (dt, server_name_id) values (?, 'rangeServer')", Arrays.asList("2020-01-05 10:00:00"));
		db.runExecuteUpdate("insert into checks (dt, server_name_id) values (?, 'rangeServer')", Arrays.asList("2020-03-07 10:00:00"));
		assertEquals("01/05/2020", new AdvisorDBUtils().getMinDateForAdvisor(new Vector(Collections.singletonList("rangeServer"))));
	}

	@Test
	public void customCheckCountTotalsAllRuns() throws Exception
	{
		MySQLUtils db = new MySQLUtils();
		db.runExecuteUpdate("insert into domain_info (dt, flag) values (?, '1'), (?, '1')", Arrays.asList("2020-05-01 10:00:00", "2020-05-02 10:00:00"));
		// Two checks rows for the same server, type and name on the two run timestamps; passing
		// both timestamps must give a total of "2", returned as a string.
		db.runExecuteUpdate("insert into checks (dt, server_name_id, btype, bname, topic, recommendation) values (?, 'countServer', 'Pool', 'p1', 'Custom', 'r'), (?, 'countServer', 'Pool', 'p1', 'Custom', 'r')",
				Arrays.asList("2020-05-01 10:00:00", "2020-05-02 10:00:00"));
		assertEquals("2", new DynamicAdvisorDBUtils().getAdvisorDataForDisplays("countServer", "Pool", "p1",
				new ArrayList(Arrays.asList("2020-05-01 10:00:00", "2020-05-02 10:00:00"))).get("CUSTOMMBEAN_RULE_COUNT"));
	}
}
