/*
 * The business transaction cleanup job (BusinessTxnCleanupJob): stored transactions and slow
 * traces older than the txn_delete_after setting (days) are deleted, newer ones stay.
 */
package com.telmezo.profiling.job;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.MySQLUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessTxnCleanupJobTest
{
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	@Test
	public void deletesTransactionsOlderThanTheSetting() throws Exception
	{
		MySQLUtils db = new MySQLUtils();
		// Inserts one row 10 days old and one row 1 day old into each table, with ids cleanup10
		// and cleanup1.
		for (int days : new int[] { 10, 1 })
		{
			// DAY is a long, so days * DAY is computed in long arithmetic and cannot overflow int.
			Timestamp started = new Timestamp(System.currentTimeMillis() - days * DAY);
			db.runExecuteUpdate("insert into txn (id, server_name, name, started, duration) values (?, 'cleanupServer', 'search', ?, 5)",
					new ArrayList<Object>(Arrays.<Object>asList("cleanup" + days, started)));
			db.runExecuteUpdate("insert into txn_slow (id, server_name, name, started, duration) values (?, 'cleanupServer', 'search', ?, 5)",
					new ArrayList<Object>(Arrays.<Object>asList("cleanup" + days, started)));
		}
		// With a 5-day limit, the 10-day rows fall before the cutoff and the 1-day rows after it.
		ApplicareSettings.getInstance().saveSettings("txn_delete_after", "5");

		new BusinessTxnCleanupJob().execute(null);

		// group_concat joins the ids still present; only cleanup1 should remain in each table.
		assertEquals("cleanup1", db.getSingleString("select group_concat(id) from txn where server_name = 'cleanupServer'", new ArrayList()));
		assertEquals("cleanup1", db.getSingleString("select group_concat(id) from txn_slow where server_name = 'cleanupServer'", new ArrayList()));
	}
}
