/*
 * Thread dumps kept for the thread dump report: a dump's threads are stored three times under
 * three data ids (stuck threads, deadlocked threads, all threads) and cleared again; the alert
 * mail's stuck thread report is built from the server's latest dump.
 */
package com.telmezo.dashboard.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ThreadDumpDaoImplTest
{
	private static final String DUMP = "<?xml version=\"1.0\"?><thread-dump>"
			+ "<thread id=\"1\" name=\"worker-1\" state=\"BLOCKED\" lock-name=\"L2\" lock-owner-name=\"worker-2\"><stack-trace>a.B.c</stack-trace></thread>"
			+ "<thread id=\"2\" name=\"worker-2\" state=\"BLOCKED\" lock-name=\"L1\" lock-owner-name=\"worker-1\"><stack-trace>a.B.d</stack-trace></thread>"
			+ "<thread id=\"3\" name=\"waiter\" state=\"BLOCKED\" lock-name=\"L1\" lock-owner-name=\"worker-1\"><stack-trace>a.B.e</stack-trace></thread>"
			+ "<thread id=\"4\" name=\"http-1\" state=\"RUNNABLE\" lock-name=\"\" lock-owner-name=\"\" stuck-desc=\"running 700 s\"><stack-trace>x.Y.z &lt;loop&gt;</stack-trace></thread>"
			+ "</thread-dump>";

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	private int count(String dataId)
	{
		return new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).queryForInt(
				"select count(*) from thread_details_temp where data_id = ?", new Object[] { dataId });
	}

	@Test
	public void threadsAreStoredByKindAndCleared()
	{
		ThreadDumpDaoImpl dao = new ThreadDumpDaoImpl();
		Map<String, String> ids = dao.insertAllThreadDetailsTemp(DUMP, "srv1");
		assertEquals(1, count(ids.get("StuckDataID")));
		// the two workers wait for each other; the waiter only waits for one of them
		assertEquals(2, count(ids.get("DeadThreadDataID")));
		assertEquals(4, count(ids.get("ThreadDataID")));

		dao.clearStuckThreadDetails("srv1", new ArrayList<String>(ids.values()));
		assertEquals(0, count(ids.get("ThreadDataID")));
	}

	@Test
	public void stuckThreadReportComesFromTheLatestDump()
	{
		ThreadDumpDaoImpl dao = new ThreadDumpDaoImpl();
		assertEquals("", dao.getStuckThradDetailsReport("srv2"));
		dao.insert("srv2", "<thread-dump><thread id=\"9\" name=\"old\" state=\"RUNNABLE\" stuck-desc=\"old\"/></thread-dump>", new Date(1000000L));
		dao.insert("srv2", DUMP, new Date(2000000L));
		String html = dao.getStuckThradDetailsReport("srv2");
		assertTrue(html, html.contains("<td>http-1</td><td>RUNNABLE</td><td>running 700 s</td><td><pre>x.Y.z &lt;loop&gt;</pre></td>"));
		assertTrue(html, !html.contains(">old<"));

		dao.insert("srv3", "<thread-dump><thread id=\"1\" name=\"main\" state=\"RUNNABLE\"/></thread-dump>", new Date(3000000L));
		assertEquals("", dao.getStuckThradDetailsReport("srv3"));
	}
}
