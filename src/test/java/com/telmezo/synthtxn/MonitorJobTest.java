/*
 * The synthetic HTTP monitor: MonitorJob runs every started monitor that is due through curl
 * against a local HTTP server; a page that answers 200 is stored in synth_txn as a success with
 * its timings, a 404 as a failure carrying the page's body, and each monitor's next run is set.
 */
package com.telmezo.synthtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.synthtxn.dao.MonitorConfigDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.ServiceLocator;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MonitorJobTest
{
	/**
	 * Built over the ServiceLocator data source; used to poll synth_txn while the job runs and to
	 * read synth_txn and monitor_executions afterwards.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// Initialises the runtime only when none exists, because an earlier test in the same JVM
		// may already have made one.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	/**
	 * Inserts an HTTP monitor whose settings hold the URL to fetch. It returns the id the config
	 * carries after dao.insert, which the queries below use as the cid.
	 */
	private static String monitor(MonitorConfigDaoImpl dao, String name, String url)
	{
		MonitorConfig c = new MonitorConfig();
		c.setUserId("synthuser");
		c.setName(name);
		c.setType("HTTP");
		c.setSchedule("5 Minutes");
		c.setSettings(url);
		c.setGroup("web");
		c.setSlaMax(0);
		dao.insert(c, false, false);
		return c.getId();
	}

	@Test
	public void dueMonitorsAreRunAndStored() throws Exception
	{
		// Port 0 binds the server to a free loopback port; the port actually chosen is read back
		// to build base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				// Only the path /ok answers 200 with "hello". Any other path answers 404 with "not
				// here", which the missing monitor's stored message must equal.
				boolean ok = ex.getRequestURI().getPath().equals("/ok");
				byte[] body = (ok ? "hello" : "not here").getBytes("UTF-8");
				ex.sendResponseHeaders(ok ? 200 : 404, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		MonitorConfigDaoImpl dao = new MonitorConfigDaoImpl();
		String ok = monitor(dao, "ok page", base + "/ok");
		String missing = monitor(dao, "missing page", base + "/missing");
		// The job runs on its own thread and the test waits for rows in synth_txn rather than for
		// execute to return. An exception from the job is rethrown unchecked on that thread, not
		// in the test.
		Thread job = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					new MonitorJob().execute(null);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		job.start();
		try
		{
			// Polls every 200 ms for up to 60 seconds until both monitors have at least one
			// synth_txn row. The assertions below still run if time runs out.
			long end = System.currentTimeMillis() + 60000;
			while (jdbc.queryForInt("select count(*) from synth_txn where cid in (?, ?)", ok, missing) < 2
					&& System.currentTimeMillis() < end)
			{
				Thread.sleep(200);
			}
		}
		finally
		{
			// The cleanup runs even when polling fails: the job thread is interrupted, the server
			// is stopped at once, and both monitors are set to PAUSED.
			job.interrupt();
			server.stop(0);
			dao.updateState(ok, "PAUSED");
			dao.updateState(missing, "PAUSED");
		}
		// limit 1 keeps queryForMap to a single row even if the job stored more than one run for
		// the monitor.
		Map<String, Object> up = jdbc.queryForMap("select success, http_code, noCurl, duration from synth_txn where cid = ? limit 1", ok);
		assertEquals("Y", up.get("success"));
		assertEquals(200, ((Number) up.get("http_code")).intValue());
		assertFalse((Boolean) up.get("noCurl"));
		Map<String, Object> down = jdbc.queryForMap("select success, http_code, message from synth_txn where cid = ? limit 1", missing);
		assertEquals("N", down.get("success"));
		assertEquals(404, ((Number) down.get("http_code")).intValue());
		assertEquals("not here", down.get("message"));
		// Both monitors must have a next_execution later than the database's now(), showing that
		// the job scheduled each one's next run.
		assertEquals(2, jdbc.queryForInt("select count(*) from monitor_executions where id in (?, ?) and next_execution > now()", ok, missing));
	}
}
