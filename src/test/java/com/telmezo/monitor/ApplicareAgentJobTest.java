/*
 * The agent's minute monitor: one run writes this JVM's heap, CPU and request figures to
 * monitor_data, its memory pools to memory_usage_data_sun and an OS sample to oshistory_detail,
 * all under the agent's session.
 */
package com.telmezo.monitor;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApplicareAgentJobTest
{
	@BeforeClass
	public static void home() throws Exception
	{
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
		int monitor = db.count("select count(*) from monitor_data where session_id = ? and heap_used > 0");
		int memory = db.count("select count(*) from memory_usage_data_sun where session_id = ? and heap > 0");
		int os = db.count("select count(*) from oshistory_detail where session_id = ? and processes > 0");

		new ApplicareAgentJob().execute(null);

		assertEquals(monitor + 1, db.count("select count(*) from monitor_data where session_id = ? and heap_used > 0"));
		assertEquals(memory + 1, db.count("select count(*) from memory_usage_data_sun where session_id = ? and heap > 0"));
		assertEquals(os + 1, db.count("select count(*) from oshistory_detail where session_id = ? and processes > 0"));
	}

	static class Helper extends BaseSpringJDBCDao
	{
		int count(String sql)
		{
			return jdbcTemplate.queryForInt(sql, new Object[] {ServerRuntimeService.sessionId});
		}
	}
}
