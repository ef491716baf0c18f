/*
 * The detection report's custom-check rows: a check run of the server, named by its dt, is read
 * back from the checks table as a custom detection row. Clearing custom-analyzer data leaves the
 * caller's sessions list as it was.
 */
package com.telmezo.reports.CustomDataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.reports.BeanClasses.DetectionBean;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class DetectionDataSourceProviderTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void customCheckRowsOfARunAreRead() throws Exception
	{
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		Timestamp dt = Timestamp.valueOf("2026-03-04 05:06:07");
		jdbc.update("insert into checks(topic, btype, bname, session_id, dt, recommendation, server_name_id, checkflag)"
				+ " values('Pool too small', 'JDBC', 'jdbc/orders', ?, ?, 'Raise the pool size', 'checksrv', '0')", dt, dt);

		List<?> rows = new DetectionDataSourceProvider().getDetectorCheckDataForDisplay("checksrv", "All Types", "All MBeans",
				Arrays.asList("2026-03-04 05:06:07"));
		assertEquals(1, rows.size());
		assertEquals("Raise the pool size", ((DetectionBean) rows.get(0)).getProblem());
	}

	@Test
	public void clearingCustomAnalyzerDataLeavesTheSessionsList() throws Exception
	{
		List<String> sessions = new ArrayList<String>(Arrays.asList("2026-03-04 05:06:07"));
		assertTrue(new JMXDataSource().clearCustomAnalyzer(sessions, "checksrv"));
		assertEquals(Arrays.asList("2026-03-04 05:06:07"), sessions);
	}
}
