/*
 * The system call topology: with JDBC collapsed and HTTP expanded, a server's HTTP calls of the
 * last half minute end at an "HTTP backends" node, with their calls per minute.
 */
package com.telmezo.monitor;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class SystemCallMonitorHelperTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
	}

	@Test
	public void httpCallsOfAShortRangeEndAtTheirSummaryNode() throws Exception
	{
		long now = System.currentTimeMillis();
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update(
				"insert into sys_call_stats (sys_time, from_sys, to_sys, sys_type, ccount, cerrors, total_time, max_time, min_time) values (?,?,?,?,?,?,?,?,?)",
				new Object[] {new Timestamp(now - 10000), "topo-srv", "backend:8080", "T", 4, 0, 400L, 200L, 50L});
		String xml = SystemCallMonitorHelper.getXml(new Date[] {new Date(now - 30000), new Date(now)}, true, false, false, true, false, false, null, true);
		assertTrue(xml, xml.contains("<Node id=\"HTTP backends\""));
		assertTrue(xml, xml.contains("<Edge fromID=\"topo-srv\" toID=\"HTTP backends\" color=\"0x556b2f\" edgeLabel=\"4 Calls\""));
		assertTrue(xml, xml.contains(" Nc=\"4\" Ncm=\"4\" "));
	}
}
