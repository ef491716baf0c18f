/*
 * The Tuxedo monitor on files made here: a service-performance log saved as a log location
 * (q=tuxSaveLogServers) is read by TUXMonitorJob into tux_entry rows (duration from clock ticks),
 * the saved transactions of that location are listed while the request carries a filter no
 * clause binds, and counted for the server of their location; the System V queues of a monitored
 * owner are polled into tux_qm_entry and tux_queue_entry, and their ids listed as XML (a command's
 * output longer than a pipe holds is read while it runs); and a domain
 * saved through q=tuxSaveDomain can be changed by its rl, log pattern included.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.tuxedo.job.TUXMonitorJob;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Tests call TuxController through call(...) and check its tables directly through jdbc; each log
 * test writes its own temporary file and finds its rows by that file's path or log id.
 */
public class TuxControllerTest
{
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		// The template uses the same data source as the controller and the monitor job, so it
		// reads what they wrote.
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new TuxController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void serviceLogIsReadIntoEntries() throws Exception
	{
		// The asserts below show the third field read as seconds and shown as Ds in milliseconds
		// (1700000000 gives 1700000000000), and duration as ten times the last field minus the
		// fourth: 650-500=150 gives 1500, 1002-1000=2 gives 20.
		File log = File.createTempFile("tuxstats", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), ("@TOUPPER 4100 1700000000 500 x 650\n"
				+ "some other line\n"
				+ "@INQUIRY 4101 1700000060 1000 x 1002\n").getBytes("UTF-8"));
		// A path that does not exist is refused with this message before anything is saved.
		assertEquals("File does not exist.", call("q", "tuxSaveLogServers", "name", "svc", "path", log.getPath() + ".none"));
		assertEquals("Successfully saved log file location.", call("q", "tuxSaveLogServers", "name", "svc", "path", log.getPath()));
		int logId = jdbc.queryForInt("select id from tux_log_location where path = ?", log.getPath());

		// The job runs without a context and reads every saved log location, this one included.
		new TUXMonitorJob().execute(null);

		assertEquals(1500, jdbc.queryForInt("select e.duration from tux_entry e, tux_service s where e.sid = s.id and s.service = 'TOUPPER' and e.log_id = ?", logId));
		assertEquals(20, jdbc.queryForInt("select e.duration from tux_entry e, tux_service s where e.sid = s.id and s.service = 'INQUIRY' and e.log_id = ?", logId));
		assertEquals(2, jdbc.queryForInt("select count(*) from tux_entry where log_id = ?", logId));

		// The server_name parameter carries the location's id, not its name, and the s attribute
		// gives back the saved name svc.
		String saved = call("q", "tuxGetSavedTransactions", "limit", "10", "server_name", String.valueOf(logId), "failed", "true");
		assertTrue(saved, saved.contains("<i n=\"TOUPPER\" s=\"svc\" Nd=\"1500\" Ds=\"1700000000000\" />"));
		assertTrue(saved, saved.contains("<i n=\"INQUIRY\""));

		// the followed file is read on from where the last run ended
		new TUXMonitorJob().execute(null);
		// A second run finds no new lines, so the count stays at two.
		assertEquals(2, jdbc.queryForInt("select count(*) from tux_entry where log_id = ?", logId));
	}

	@Test
	public void lineWithoutATimeDoesNotStopTheLog() throws Exception
	{
		File log = File.createTempFile("tuxnotime", ".log");
		log.deleteOnExit();
		// The first line has "-" in its time field; it yields no row, yet the second line is still
		// read, giving one entry.
		Files.write(log.toPath(), ("@NOTIME 4100 - 500 x 650\n@TIMED 4101 1700000060 1000 x 1002\n").getBytes("UTF-8"));
		call("q", "tuxSaveLogServers", "name", "notime", "path", log.getPath());
		int logId = jdbc.queryForInt("select id from tux_log_location where path = ?", log.getPath());
		new TUXMonitorJob().execute(null);
		assertEquals(1, jdbc.queryForInt("select count(*) from tux_entry where log_id = ?", logId));
	}

	@Test
	public void transactionsAreCountedForOneServer() throws Exception
	{
		File log = File.createTempFile("tuxcounts", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), ("@SRVCOUNT 4100 1700000000 500 x 650\n@SRVCOUNT 4101 1700000060 1000 x 1002\n").getBytes("UTF-8"));
		call("q", "tuxSaveLogServers", "name", "counted", "path", log.getPath());
		new TUXMonitorJob().execute(null);
		// Counts are asked per server, so the server stored with the location is read back rather
		// than assumed.
		String server = (String) jdbc.queryForObject("select server from tux_log_location where path = ?", String.class, log.getPath());
		// The time range, in milliseconds, spans both entries (1700000000000 and 1700060000000 lie
		// between its ends), so the reply counts two.
		assertEquals("SRVCOUNT=2\n", call("q", "tuxTxnCounts", "time", "1699990000000~1700010000000c", "serverName", server, "txnName", "SRVCOUNT"));
		// the server's timeline reads the same rows
		assertTrue(call("q", "tuxTimeLineReport", "time", "1699990000000~1700010000000c", "serverName", server, "txnName", "SRVCOUNT").startsWith("SRVCOUNT\n"));
	}

	@Test
	public void queueIdsAreWellFormedXml() throws Exception
	{
		// The row is inserted directly, without any monitor, to give the listing a queue id.
		jdbc.update("insert into tux_queue_entry(pid, qid) values('p1', 4242)");
		String ids = call("q", "tuxGetQueueIds");
		// Parsing throws if the reply is not well-formed XML.
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(ids.getBytes("UTF-8")));
		assertTrue(ids, ids.contains("<queue name=\"4242\"/>"));
	}

	@Test
	public void queuesOfAnOwnerArePolled() throws Exception
	{
		// ipcmk -Q creates a System V message queue owned by the current user; stripping every
		// non-digit from its output leaves the id.
		Process mk = new ProcessBuilder("ipcmk", "-Q").start();
		String made = new String(IOUtils.toByteArray(mk.getInputStream()), "UTF-8");
		mk.waitFor();
		int qid = Integer.parseInt(made.replaceAll("[^0-9]", ""));
		try
		{
			String owner = System.getProperty("user.name");
			call("q", "tuxSaveQueueMonitors", "name", "queues", "owner", owner);
			// The monitor's id is what tux_qm_entry rows refer to through mid.
			int mid = jdbc.queryForInt("select id from tux_queue_monitor where name = 'queues'");

			new TUXMonitorJob().execute(null);

			// The join checks that the new queue was recorded under a poll of this monitor.
			assertEquals(1, jdbc.queryForInt("select count(*) from tux_qm_entry m, tux_queue_entry q where q.pid = m.id and m.mid = ? and q.qid = ?",
					mid, qid));
			String monitors = call("q", "tuxGetQueueMonitors");
			assertTrue(monitors, monitors.contains("queues"));
		}
		finally
		{
			// The queue is removed even when an assertion failed.
			new ProcessBuilder("ipcrm", "-q", String.valueOf(qid)).start().waitFor();
		}
	}

	/**
	 * If the output were only read after the command ended, the command would block on a full pipe
	 * and the test would stop at this timeout.
	 */
	@Test(timeout = 20000)
	public void longCommandOutputIsReadWhileTheCommandRuns() throws Exception
	{
		// The class and its runCommand are not public, so both are reached by reflection.
		Class<?> monitor = Class.forName("com.telmezo.tuxedo.job.QueueMonitor");
		java.lang.reflect.Constructor<?> make = monitor.getDeclaredConstructor();
		make.setAccessible(true);
		java.lang.reflect.Method runCommand = monitor.getDeclaredMethod("runCommand", String.class);
		runCommand.setAccessible(true);
		// seq prints the numbers 1 to 100000 one per line, far more output than a pipe holds, and
		// the last line must arrive whole.
		Object status = runCommand.invoke(make.newInstance(), "seq 1 100000");
		java.lang.reflect.Method stdOut = status.getClass().getMethod("getStdOut");
		stdOut.setAccessible(true);
		assertTrue(((String) stdOut.invoke(status)).endsWith("\n100000\n"));
	}

	@Test
	public void domainIsAddedAndUpdated() throws Exception
	{
		// The temporary directory serves as a log path that exists.
		String dir = System.getProperty("java.io.tmpdir");
		assertEquals("Domain Added Successfully", call("q", "tuxSaveDomain", "domainName", "dom1", "domainId", "D1", "serverName", "tuxsrv",
				"logPath", dir, "tuxDir", "/opt/tux", "tuxConfig", "/opt/tux/TUXCONFIG", "bdmConfig", "/opt/tux/BDMCONFIG"));
		int rl = jdbc.queryForInt("select rl from tux_domain where domain_name = 'dom1'");
		// Passing the rl makes the save update that domain instead of adding one, and the log
		// pattern is set on this update.
		assertEquals("Domain Updated Successfully", call("q", "tuxSaveDomain", "rl", String.valueOf(rl), "domainName", "dom1b", "domainId", "D2",
				"serverName", "tuxsrv", "logPath", dir, "logPattern", "TUXLOG.*", "tuxDir", "/opt/tux2", "tuxConfig", "/opt/tux2/TUXCONFIG", "bdmConfig", "/opt/tux2/BDMCONFIG"));
		String domains = call("q", "tuxGetDomains");
		assertTrue(domains, domains.contains("<i rl=\"" + rl + "\" "));
		// The reply separates these two attributes with two spaces, so the check matches that
		// exact text.
		assertTrue(domains, domains.contains("domainId=\"D2\"  domainName=\"dom1b\" "));
		assertTrue(domains, domains.contains("tuxDir=\"/opt/tux2\""));
		assertTrue(domains, domains.contains("logPattern=\"TUXLOG.*\""));
		call("q", "tuxDeleteDomain", "rl", String.valueOf(rl));
		// The delete by rl leaves no row with that rl.
		assertEquals(0, jdbc.queryForInt("select count(*) from tux_domain where rl = ?", rl));
	}
}
