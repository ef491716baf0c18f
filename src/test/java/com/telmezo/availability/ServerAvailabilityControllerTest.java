/*
 * Availability probes through ServerAvailabilityController (q=serveravailability...): a port
 * added for a server starts a probe thread whose first pass, one interval later, finds the local
 * port open; the configuration is listed with that status, its history row shows it available,
 * and deleting it stops the probe and removes the row.
 */
package com.telmezo.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.availability.dao.ServerAvailabilityConfig;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ServerAvailabilityControllerTest
{
	/**
	 * This template is built once in setUp from the locator's data source. The tests use it to
	 * read the config and history tables directly, not through the controller.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// The admin-mode service is created only when none exists yet, so one already set up by
		// another test class in the same JVM is reused.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	/**
	 * The varargs are passed to FakeHttp.params to build the request parameters. The singleton
	 * controller writes its reply into an in-memory stream, and that reply comes back as a string.
	 */
	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		ServerAvailabilityController.getInstance().handleRequest(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void addedPortIsProbedListedAndRemoved() throws Exception
	{
		// Port 0 lets the OS pick a free port. The open server socket is what the probe thread
		// must find reachable on 127.0.0.1.
		ServerSocket port = new ServerSocket(0);
		try
		{
			call("q", "serveravailabilityinsertport", "appServer", "availsrv", "ip", "127.0.0.1", "port", String.valueOf(port.getLocalPort()),
					"threshold", "1");
			// The controller chose the id, so it is read back by server name to build the expected
			// listing and to delete the config later.
			String id = jdbc.queryForObject("select id from server_availability_config where server = 'availsrv'", String.class);
			// the "configured" row the controller writes, set to available by the probe's first check
			assertEquals("Y", jdbc.queryForObject("select current_avail from server_availability_hist where server_name = 'availsrv'", String.class));

			// The probe runs on its own thread, and its first pass comes one interval after the
			// insert. So the listing is polled every 500 ms for up to 30 seconds. list keeps the
			// last reply, so a failing assertion prints it.
			String list = "";
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end)
			{
				list = call("q", "serveravailabilityloadports");
				if (list.contains("status=\"Available\""))
				{
					break;
				}
				Thread.sleep(500);
			}
			// This matches the exact attribute order of the item element, including the id read
			// from the table and the port chosen by the OS.
			assertTrue(list, list.contains("<item applicareId=\"" + id + "\" port=\"" + port.getLocalPort()
					+ "\" server=\"availsrv\" app=\"add_icon\" ip=\"127.0.0.1\" status=\"Available\""));
			assertTrue(list, list.contains("alert=\"No\" threshold=\"1\""));

			// Deleting by id must remove the stored row. The overview also has the delete stop the
			// probe thread started above.
			call("q", "serveravailabilitydeleteport", "paramids", id);
			assertEquals(0, jdbc.queryForInt("select count(*) from server_availability_config where server = 'availsrv'"));
		}
		finally
		{
			// The socket is closed in finally, so the port is released even when an assertion
			// fails.
			port.close();
		}
	}

	@Test
	public void storedPortWithoutProbeIsListedAndRemoved() throws Exception
	{
		// a configuration stored while no probe thread runs for it
		String id = new ServerAvailabilityConfigDaoImpl().insertConfig(null, "availidle", "127.0.0.1", 9, false, 1, null, null);
		// This config was stored through the DAO with no probe thread, yet it must still be
		// listed, with the port 9 and server name stored in its row.
		String list = call("q", "serveravailabilityloadports");
		assertTrue(list, list.contains("<item applicareId=\"" + id + "\" port=\"9\" server=\"availidle\""));

		call("q", "serveravailabilitydeleteport", "paramids", id);
		// The count is by id, so other rows for the same server name cannot hide a leftover row.
		assertEquals(0, jdbc.queryForInt("select count(*) from server_availability_config where id = ?", id));
	}

	@Test
	public void serverFoundUpAtStartRaisesNoDownAlert() throws Exception
	{
		ServerSocket port = new ServerSocket(0);
		// The server name carries the chosen port, which keeps it unique across runs that share
		// the database.
		String server = "availup" + port.getLocalPort();
		String id = new ServerAvailabilityConfigDaoImpl().insertConfig(null, server, "127.0.0.1", port.getLocalPort(), true, 0, null, null);
		List<ServerAvailabilityConfig> availability = new ArrayList<ServerAvailabilityConfig>();
		availability.add(new ServerAvailabilityConfig(id, "127.0.0.1", server, port.getLocalPort(), 1, 0, null, 0, null));
		// The probe thread is built directly and given the one-element list that holds its own
		// config, so no controller is involved.
		ServerAvailabilityThread thread = new ServerAvailabilityThread(id, "127.0.0.1", server, port.getLocalPort(), 1, 0, availability);
		// A 200 ms interval fits several probe passes into the 1500 ms sleep below.
		thread.setInterval(200);
		try
		{
			thread.start();
			Thread.sleep(1500);
			assertEquals("Available", thread.getStatus());
			// The probe found the port up at its first check, so no history row for this server
			// may record it as unavailable ('N').
			assertEquals(0, jdbc.queryForInt("select count(*) from server_availability_hist where server_name = ? and current_avail = 'N'", server));
		}
		finally
		{
			// setRequired(false) is what lets the thread's loop end. join then waits for it, so
			// the config is deleted only after the thread is done.
			thread.setRequired(false);
			thread.join();
			port.close();
			new ServerAvailabilityConfigDaoImpl().deleteConfig(id);
		}
	}
}
