/*
 * The thread-pool samples of the older Server Analyzer report (ReportDaoImpl) on the MySQL schema:
 * the samples of the server's pool between the two days come back with the chosen columns, also
 * when they are grouped by another column than they are ordered by.
 */
package com.telmezo.reports.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.reports.BeanClasses.ThreadPoolInfoBean;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReportDaoImplTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void threadPoolSamplesOfTheServerAreRead() throws Exception
	{
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// The session starts two minutes ago and its sample is taken one minute ago, so both fall
		// on the day passed as the range below.
		Timestamp session = new Timestamp(System.currentTimeMillis() - 120000);
		Timestamp dt = new Timestamp(System.currentTimeMillis() - 60000);
		// These four rows are linked by keys. session_info ties the session to poolsrv,
		// data_source_info row 961 names the pool, and monitor_data row 971 is the sample of that
		// session. db_monitoring_data joins sample 971 to pool 961 with 3 waiters.
		jdbc.update("insert into session_info(session_id, server_name) values(?, 'poolsrv')", session);
		jdbc.update("insert into data_source_info(rl, data_source_name, server_name) values(961, 'jdbc/orders', 'poolsrv')");
		// heap_used is stored in bytes and read back as 100, which is 104857600 / 1024 / 1024.
		jdbc.update("insert into monitor_data(rl, session_id, dt, heap_used, queue_size, throughput, cpuusedpercent) values(971, ?, ?, 104857600, 7, 2.5, 30)", session, dt);
		jdbc.update("insert into db_monitoring_data(mdrl, dbrl, waiters_count) values(971, 961, 3)");

		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1. The strings are unpadded, for example "3" for
		// March, and from and to are both today.
		String y = "" + c.get(Calendar.YEAR), m = "" + (c.get(Calendar.MONTH) + 1), d = "" + c.get(Calendar.DATE);
		// The three chosen columns come back in order as customField1, 2 and 3: heap 100, queue
		// size 7 and waiters 3.
		List<ThreadPoolInfoBean> rows = new ArrayList<ThreadPoolInfoBean>(new ReportDaoImpl().getThreadPoolReport("Heap Used", "Queue Size", "Waiters Count",
				"poolsrv", "jdbc/orders", y, m, d, y, m, d, "Date", "Date"));
		assertEquals(1, rows.size());
		assertEquals(100, rows.get(0).getCustomField1().intValue());
		assertEquals(7, rows.get(0).getCustomField2().intValue());
		assertEquals(3, rows.get(0).getCustomField3().intValue());
		// The same day and pool asked for another server give no rows.
		assertEquals(0, new ReportDaoImpl().getThreadPoolReport("Heap Used", "Queue Size", "Waiters Count", "othersrv", "jdbc/orders", y, m, d, y, m, d,
				"Date", "Date").size());
	}

	@Test
	public void otherGroupingKeepsToTheDataSource() throws Exception
	{
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// The keys 962, 963 and 981 differ from the other test's 961 and 971, so the rows of the
		// two tests do not mix.
		Timestamp session = new Timestamp(System.currentTimeMillis() - 180000);
		Timestamp dt = new Timestamp(System.currentTimeMillis() - 60000);
		jdbc.update("insert into session_info(session_id, server_name) values(?, 'groupsrv')", session);
		// One sample has two pools, with waiters 3 for jdbc/orders and 5 for jdbc/users. Choosing
		// jdbc/users must give one row with 5.
		jdbc.update("insert into data_source_info(rl, data_source_name, server_name) values(962, 'jdbc/orders', 'groupsrv'), (963, 'jdbc/users', 'groupsrv')");
		jdbc.update("insert into monitor_data(rl, session_id, dt, heap_used, queue_size, throughput, cpuusedpercent) values(981, ?, ?, 104857600, 7, 2.5, 30)", session, dt);
		jdbc.update("insert into db_monitoring_data(mdrl, dbrl, waiters_count) values(981, 962, 3), (981, 963, 5)");

		Calendar c = Calendar.getInstance();
		String y = "" + c.get(Calendar.YEAR), m = "" + (c.get(Calendar.MONTH) + 1), d = "" + c.get(Calendar.DATE);
		// The rows are grouped by "Session Id" but ordered by "Date", and the pool filter must
		// still hold.
		List<ThreadPoolInfoBean> rows = new ArrayList<ThreadPoolInfoBean>(new ReportDaoImpl().getThreadPoolReport("Heap Used", "Queue Size", "Waiters Count",
				"groupsrv", "jdbc/users", y, m, d, y, m, d, "Session Id", "Date"));
		assertEquals(1, rows.size());
		assertEquals(5, rows.get(0).getCustomField3().intValue());
	}
}
