/*
 * The agent's minute monitor: one run writes this JVM's heap, CPU and request figures to
 * monitor_data, its memory pools to memory_usage_data_sun and an OS sample to oshistory_detail,
 * all under the agent's session. A second average row of the same minute and app (business_txn_avg)
 * replaces the counts and server lists of the first.
 */
package com.telmezo.monitor;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.http.monitors.HttpErrorContextWriterJobTest.Request;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.utils.ServiceLocator;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ApplicareAgentJobTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		// server.name defaults to jvmtest only when none is given, and it is set before
		// TestHome.init runs.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "jvmtest");
		}
		TestHome.init();
	}

	@Test
	public void oneRunWritesTheMinuteRows() throws Exception
	{
		Helper db = new Helper();
		// Counts taken before the run, so each assertion checks for exactly one new row while rows
		// from earlier runs may remain.
		int monitor = db.count("select count(*) from monitor_data where session_id = ? and heap_used > 0");
		int memory = db.count("select count(*) from memory_usage_data_sun where session_id = ? and heap > 0");
		int os = db.count("select count(*) from oshistory_detail where session_id = ? and processes > 0");

		new ApplicareAgentJob().execute(null);

		assertEquals(monitor + 1, db.count("select count(*) from monitor_data where session_id = ? and heap_used > 0"));
		assertEquals(memory + 1, db.count("select count(*) from memory_usage_data_sun where session_id = ? and heap > 0"));
		assertEquals(os + 1, db.count("select count(*) from oshistory_detail where session_id = ? and processes > 0"));
	}

	@Test
	public void avgRowOfTheSameMinuteTakesNewCountsAndServerLists()
	{
		// Truncated to the start of the minute, e.g. 125,000 ms becomes 2 × 60,000 = 120,000, so
		// both inserts share one dt.
		Date dt = new Date(System.currentTimeMillis() / 60000L * 60000L);
		MonitorDataDaoImpl dao = new MonitorDataDaoImpl();
		dao.insertMonitorAvgData(dt, "avgApp", 10, 5.0, 8, 2, 1, 0, 0, 0, 0, 0, "s1", "", "");
		// Same minute and app as the first call; the result must show this call's values:
		// txn_count 20, not 10, server_down 1, not 0, and s1 in downServers.
		dao.insertMonitorAvgData(dt, "avgApp", 20, 5.0, 15, 5, 0, 1, 0, 0, 0, 0, "", "s1", "");

		assertEquals("20 1 s1", new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).queryForObject(
				"select concat(txn_count, ' ', server_down, ' ', downServers) from business_txn_avg where dt = ? and app = 'avgApp'",
				new Object[] {dt}, String.class));
	}

	@Test
	public void artStaysPositiveOnceTheTotalPassesTheIntRange() throws Exception
	{
		Helper db = new Helper();
		int high = db.count("select count(*) from monitor_data where session_id = ? and art > 1000000000");
		// The running total starts at Integer.MAX_VALUE, so adding the few milliseconds of one
		// more request would go past the int range; art must still come out above one billion.
		HttpContextManager.count = 1;
		HttpContextManager.responseTime = Integer.MAX_VALUE;
		try
		{
			Request req = new Request();
			HttpContextManager.getArtContext(req, null);
			// The sleep gives the request a measurable duration before it ends.
			Thread.sleep(5);
			HttpContextManager.endArtInvocation(req, null);

			new ApplicareAgentJob().execute(null);

			assertEquals(high + 1, db.count("select count(*) from monitor_data where session_id = ? and art > 1000000000"));
		}
		finally
		{
			// The static counters are reset even if the run fails, so later tests start from zero.
			HttpContextManager.count = 0;
			HttpContextManager.responseTime = 0;
		}
	}

	static class Helper extends BaseSpringJDBCDao
	{
		int count(String sql)
		{
			// The session id is bound as the only parameter, so every SQL passed here must have
			// exactly one placeholder.
			return jdbcTemplate.queryForInt(sql, new Object[] {ServerRuntimeService.sessionId});
		}
	}
}
