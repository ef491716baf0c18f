/*
 * The auto-delete job (DataCleanupJob) on MariaDB: with enable_auto_delete on it deletes rows
 * older than auto_delete_days, http_response by its epoch-millisecond time as well as the
 * timestamped tables, except inside a stored data preservation period; with it off nothing goes.
 * The job runs on one connection of the pool.
 */
package com.telmezo.data;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.dataPreserve.dao.DataPreserveService;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.MySQLUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataCleanupJobTest
{
	/**
	 * One day in milliseconds, 86,400,000. The long literal avoids int overflow: 60 * DAY is
	 * 5,184,000,000, which is above the int maximum.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Sets server.name only when the run has not already set it.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	private static String single(String sql)
	{
		return new MySQLUtils().getSingleString(sql, new ArrayList());
	}

	/**
	 * For each age in days, inserts an http_response row with an epoch-millisecond time and a txn
	 * row with a Timestamp of the same instant, both for cleanServer. The txn id is uri plus days,
	 * for example "/plain60", so the ids stay distinct.
	 */
	private static void rows(String uri, long... daysAgo)
	{
		MySQLUtils db = new MySQLUtils();
		for (long d : daysAgo)
		{
			long t = System.currentTimeMillis() - d * DAY;
			db.runExecuteUpdate("insert into http_response (server_name, time, code, uri, client) values (?, ?, 500, ?, '10.0.0.1')",
					new ArrayList<Object>(Arrays.<Object>asList("cleanServer", t, uri)));
			db.runExecuteUpdate("insert into txn (id, server_name, name, started, duration) values (?, 'cleanServer', ?, ?, 10)",
					new ArrayList<Object>(Arrays.<Object>asList(uri + d, uri, new Timestamp(t))));
		}
	}

	@Test
	public void deletesOldRowsOutsidePreservedPeriodsWhenEnabled() throws Exception
	{
		ApplicareSettings.getInstance().saveSettings("auto_delete_days", "30");
		ApplicareSettings.getInstance().saveSettings("enable_auto_delete", "false");
		rows("/off", 60);
		new DataCleanupJob().execute(null);
		// With enable_auto_delete off, the 60-day-old row survives although it is past the 30-day
		// limit.
		assertEquals("1", single("select count(*) from http_response where uri = '/off'"));

		ApplicareSettings.getInstance().saveSettings("enable_auto_delete", "true");
		rows("/plain", 60, 1);
		new DataCleanupJob().execute(null);
		// With a 30-day limit, the 60-day row goes and the 1-day row stays, in both tables.
		assertEquals("1", single("select count(*) from http_response where uri = '/plain'"));
		assertEquals("1", single("select count(*) from txn where name = '/plain'"));
		// The "/off" row left by the disabled run is deleted now, so the job is not limited to the
		// rows just inserted.
		assertEquals("0", single("select count(*) from http_response where uri = '/off'"));

		long now = System.currentTimeMillis();
		// Stores a preservation period for cleanServer from 45 to 35 days ago, under id 1.
		DataPreserveService.getInstance().save(1, "<preserve configName=\"release\" desc=\"release week\" createdAt=\"" + now
				+ "\" fromDateTime=\"" + (now - 45 * DAY) + "\" toDateTime=\"" + (now - 35 * DAY) + "\" servers=\"cleanServer\"/>");
		rows("/kept", 60, 40, 1);
		new DataCleanupJob().execute(null);
		// Of the rows aged 60, 40 and 1 days, the 40-day row lies inside the preserved period and
		// the 1-day row is within the limit. Only the 60-day row goes, leaving 2.
		assertEquals("2", single("select count(*) from http_response where uri = '/kept'"));
		assertEquals("2", single("select count(*) from txn where name = '/kept'"));
		// Confirms that the row deleted was the 60-day one: nothing older than 50 days remains.
		assertEquals("0", single("select count(*) from http_response where uri = '/kept' and time < " + (now - 50 * DAY)));
	}

	@Test
	public void runsWithOneFreeConnection() throws Exception
	{
		ApplicareSettings.getInstance().saveSettings("enable_auto_delete", "true");
		// The job runs while the pool has a single free connection. The test asks only that it
		// finish without throwing.
		TestHome.withOneFreeConnection(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				new DataCleanupJob().execute(null);
				return null;
			}
		});
	}
}
