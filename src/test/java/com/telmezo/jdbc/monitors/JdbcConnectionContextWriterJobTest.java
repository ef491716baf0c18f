/*
 * The open JDBC connection snapshot job (JdbcConnectionContextWriterJob): each connection the
 * agent-side JdbcConnectionContextManger saw reserved and that is still open is written to
 * jdbc_connections with its reservation time and call stack; closed ones are not.
 */
package com.telmezo.jdbc.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.JdbcConnectionContextManger;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcConnectionContextWriterJobTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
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

	// Stands where the woven aspect calls the manager, one frame above the application's code
	private static void reserved(Connection c, DataSource ds)
	{
		JdbcConnectionContextManger.addConnection(c, ds);
	}

	@Test
	public void writesOnlyConnectionsStillOpen() throws Exception
	{
		DataSource ds = ServiceLocator.getInstance().getDataSource();
		Connection open = ds.getConnection();
		Connection closed = ds.getConnection();
		reserved(open, ds);
		reserved(closed, ds);
		closed.close();
		int before = Integer.parseInt(single("select count(*) from jdbc_connections"));

		new JdbcConnectionContextWriterJob().execute(null);

		assertEquals(before + 1, Integer.parseInt(single("select count(*) from jdbc_connections")));
		String stack = single("select call_stack from jdbc_connections order by id desc limit 1");
		assertTrue(stack, stack.contains("writesOnlyConnectionsStillOpen"));
		open.close();
	}
}
