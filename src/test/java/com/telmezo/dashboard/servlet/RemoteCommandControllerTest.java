/*
 * Remote commands through RemoteCommandController (q=cmd...), run on this machine by ExpectJ: a
 * saved command runs and its output lands in the run's detail; the saved runs are listed for a
 * server while the request also carries filters no clause binds, and without a limit; a user limited
 * to some servers gets no details of a run on another; a group that stops on error runs no command
 * after a failing one.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.login.UserDetailsImpl;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RemoteCommandControllerTest
{
	/**
	 * Shared by the static helpers and tests, to read and stage rows directly.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	/**
	 * Sends one request to a new controller with an empty session and returns the body text.
	 */
	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RemoteCommandController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	/**
	 * Saves a command for server cmdsrv with a timeout of 1 and returns its ID, found by name.
	 * Each test therefore uses its own names, since a second row with the same name would make
	 * queryForObject fail.
	 */
	private static String save(String name, String cmd)
	{
		try
		{
			call("q", "cmdSave", "name", name, "cmd", cmd, "sname", "cmdsrv", "timeout", "1");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return jdbc.queryForObject("select ID from rmt_command where NAME = ?", String.class, name);
	}

	/**
	 * Polls every 200 ms for up to 30 s. It returns only when exactly one run of that name exists
	 * and has left RUNNING. No row yet, or more than one row, keeps it waiting until the
	 * AssertionError.
	 */
	private static String waitForRun(String name) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			List<String> status = jdbc.queryForList("select status from rmt_cmd_run where name = ?", String.class, name);
			if (status.size() == 1 && !status.get(0).equals("RUNNING"))
			{
				return status.get(0);
			}
			Thread.sleep(200);
		}
		throw new AssertionError("run of " + name + " did not end");
	}

	@Test
	public void savedCommandRunsAndItsOutputIsListed() throws Exception
	{
		// the command stays up a moment after it writes, so ExpectJ's reader has copied the output
		// by the time the process closes
		java.io.File script = java.io.File.createTempFile("greet", ".sh");
		script.deleteOnExit();
		java.nio.file.Files.write(script.toPath(), "#!/bin/sh\necho hello-from-shell\nsleep 1\n".getBytes());
		script.setExecutable(true);
		String id = save("greet", script.getAbsolutePath());
		// The run is only queued here and completes in the background, which is why the status is
		// polled.
		assertEquals("Command(s) were queued for execution", call("q", "cmdRunCmd", "id", id));
		assertEquals("COMPLETED", waitForRun("greet"));

		// slow and sla_max are sent along with limit and server_name. The listing must still come
		// back for cmdsrv.
		String runs = call("q", "cmdGetSavedRuns", "limit", "10", "server_name", "cmdsrv", "slow", "true", "sla_max", "5");
		assertTrue(runs, runs.contains("n=\"greet\" s=\"cmdsrv\""));
		assertTrue(runs, runs.contains("t=\"COMMAND\" st=\"COMPLETED\""));
		String runId = jdbc.queryForObject("select id from rmt_cmd_run where name = 'greet'", String.class);
		String details = call("q", "cmdGetRunDetails", "id", runId);
		assertTrue(details, details.contains("st=\"COMPLETED\" out=\"hello-from-shell"));
	}

	@Test
	public void savedRunsAreListedWithoutLimit() throws Exception
	{
		// A finished run is inserted directly, and the listing below sends no limit parameter.
		jdbc.update("insert into rmt_cmd_run (id, name, cmd_type, server_name, status, started, duration) values ('nolimit1', 'uptime', 'COMMAND', 'nolimitsrv', 'COMPLETED', now(), 5)");
		String runs = call("q", "cmdGetSavedRuns", "server_name", "nolimitsrv");
		assertTrue(runs, runs.contains("n=\"uptime\" s=\"nolimitsrv\""));
	}

	@Test
	public void runDetailsOfAnotherServerAreNotShownToALimitedUser() throws Exception
	{
		// A finished run on limitedsrv with one detail row at index 0.
		jdbc.update("insert into rmt_cmd_run (id, name, cmd_type, server_name, status, started, duration) values ('limited1', 'df', 'COMMAND', 'limitedsrv', 'COMPLETED', now(), 5)");
		jdbc.update("insert into rmt_cmd_run_detail (id, runid, ind, name, status, started, duration) values ('limitedd1', 'limited1', 0, 'df', 'COMPLETED', now(), 5)");
		HashMap<String, Object> session = new HashMap<String, Object>();
		// An empty filtered server list in the session gives this user no server to see.
		session.put(Utils.FILTERED_USER_SERVER_INFOS, new ArrayList<ServerInfo>());
		HttpServletRequest req = FakeHttp.request(FakeHttp.params("q", "cmdGetRunDetails", "id", "limited1"), session);
		// The user has no authorities. Both the Spring security context and the request attributes
		// are set, so the controller sees this user and this session.
		UserDetailsImpl user = new UserDetailsImpl("viewer", "viewer", new HashSet<GrantedAuthority>(), false, false);
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "viewer", user.getAuthorities()));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpServletResponse res = FakeHttp.response(out);
			new RemoteCommandController().execute(req, res);
			assertEquals("<data></data>", FakeHttp.body(res, out));
		}
		finally
		{
			// Both holders are cleared so later tests do not run as this user.
			RequestContextHolder.resetRequestAttributes();
			SecurityContextHolder.clearContext();
		}
		// A plain call without the limited user gets the same run's details.
		assertTrue(call("q", "cmdGetRunDetails", "id", "limited1").contains("<i n=\"df\""));
	}

	@Test
	public void groupStopsAtFailingCommand() throws Exception
	{
		String ok = save("first", "echo one");
		String bad = save("broken", "ls /no-such-dir-here");
		String never = save("never", "echo three");
		// Commands run in the order cmd_0, cmd_1, cmd_2, and stopOnError ends the group at the
		// first failure.
		call("q", "cmdSaveGroup", "name", "grp", "sname", "cmdsrv", "stopOnError", "true", "cmd_0", ok, "cmd_1", bad, "cmd_2", never);
		String grid = jdbc.queryForObject("select ID from rmt_group where NAME = 'grp'", String.class);
		call("q", "cmdRunCmd", "id", grid);
		assertEquals("FAILED", waitForRun("grp"));
		String runId = jdbc.queryForObject("select id from rmt_cmd_run where name = 'grp'", String.class);
		String details = call("q", "cmdGetRunDetails", "id", runId);
		assertTrue(details, details.contains("<i n=\"first\""));
		assertTrue(details, details.contains("st=\"FAILED\""));
		// ls on a missing directory exits with code 2, and that code is recorded in the failed
		// command's detail.
		assertTrue(details, details.contains("Process exited with exit code: 2"));
		// Nothing from the third command appears, so it never started.
		assertTrue(details, !details.contains("never"));
	}
}
