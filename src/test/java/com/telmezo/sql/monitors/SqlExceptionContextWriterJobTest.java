/*
 * The SQL error writer job (SqlExceptionContextWriterJob): SQL exceptions the agent-side
 * SQLExceptionManager recorded per statement are written to sql_errors and intellitrace_errors
 * with their count, state and vendor code, once.
 */
package com.telmezo.sql.monitors;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.SQLExceptionManager;
import com.telmezo.utils.MySQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlExceptionContextWriterJobTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// Sets server.name only when the JVM was not started with one, so a value given on the
		// command line is kept; it is set before TestHome.init so the name is already in place
		// when that runs.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	private static String single(String sql)
	{
		// The empty parameter list means the SQL runs as written; the statement text is
		// concatenated into each query below.
		return new MySQLUtils().getSingleString(sql, new ArrayList());
	}

	@Test
	public void writesRecordedSqlErrorsOnce() throws Exception
	{
		String statement = "select total from missing_orders";
		// The same statement is recorded twice with the same message, SQL state 42S02 and vendor
		// code 1146, so the row checked below should show a count of 2.
		SQLExceptionManager.getContext(statement, new SQLException("Table 'missing_orders' doesn't exist", "42S02", 1146));
		SQLExceptionManager.getContext(statement, new SQLException("Table 'missing_orders' doesn't exist", "42S02", 1146));

		new SqlExceptionContextWriterJob().execute(null);
		// The second run must add nothing: the assertions expect exactly one row per table for the
		// statement after both runs.
		new SqlExceptionContextWriterJob().execute(null);

		assertEquals("1", single("select count(*) from sql_errors where name = '" + statement + "'"));
		assertEquals("2,42S02,1146", single("select concat(excep_count, ',', excep_sql_state, ',', excep_vendorCode) from sql_errors where name = '" + statement + "'"));
		assertEquals("1", single("select count(*) from intellitrace_errors where error_type = 'S' and name = '" + statement + "'"));
	}
}
