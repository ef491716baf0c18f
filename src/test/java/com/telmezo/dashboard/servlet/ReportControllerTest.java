/*
 * Reports through ReportController: a report printed as HTML (its images left in the session's
 * IMAGES_MAP for /servlets/image), PDF and Excel from rows in the test database; the sensor list
 * filter; the EUM reports of one server and the multiple sensor report; report schedules saved
 * (ACTIVE, cron from the time range, a Quartz job), listed, deactivated and deleted; a business
 * transaction report printed with one connection of the pool free.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.telmezo.TestHome;
import com.telmezo.advisor.utils.ApplicareVersionManager;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.reports.ReportsManager;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReportControllerTest
{
	/**
	 * Shared by setUp and the tests to stage rows and count what is left afterwards.
	 */
	private static JdbcTemplate jdbc;
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty session
	 * and a null forward target.
	 */
	private Map<String, Object> session = new HashMap<String, Object>();
	/**
	 * The path of the last getRequestDispatcher call on the wrapped request, or null when the
	 * controller did not forward.
	 */
	private String forwardedTo;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// Rows dated a minute ago fall inside the 1d range that the reports use.
		long now = System.currentTimeMillis();
		jdbc.update("insert into thread_dump(rl, server, dump_time) values(?,?,?)", now, "reportsrv", new Timestamp(now - 60000));
		// Sensors 901 (reportsrv) and 903 (othersrv) both point at property row 902, which is
		// HeapUsed of type Memory. Their values, 4711 and 815, tell them apart in the report
		// output.
		jdbc.update("insert into mbean_prop_identifier(rl, mbean_prop_rl, mbean_name, server_name_id) values(901, 902, 'java.lang:type=Memory', 'reportsrv')");
		jdbc.update("insert into mbean_prop_identifier(rl, mbean_prop_rl, mbean_name, server_name_id) values(903, 902, 'java.lang:type=Threading', 'othersrv')");
		jdbc.update("insert into runtime_mbean_types(rl, mbean_type) values(904, 'Memory')");
		jdbc.update("insert into runtime_mbean_properties(rl, mbean_type_rl, property) values(902, 904, 'HeapUsed')");
		jdbc.update("insert into mbean_property_values(mpi_rl, dt, prop_value) values(901, ?, '4711')", new Timestamp(now - 60000));
		jdbc.update("insert into mbean_property_values(mpi_rl, dt, prop_value) values(903, ?, '815')", new Timestamp(now - 60000));
		// A Quartz scheduler with one thread is placed in StartApplicare.scheduler before
		// ReportsManager starts, so that saved schedules create jobs on it.
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "ReportControllerTest");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "1");
		StartApplicare.scheduler = new StdSchedulerFactory(props).getScheduler();
		ReportsManager.getInstance().start();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		// Shuts down the scheduler made in setUp, with its thread pool.
		StartApplicare.scheduler.shutdown();
	}

	/** The servlet context serves WEB-INF/classes/... from the class path, as the webapp does. */
	private static ServletConfig config()
	{
		// Only getResourceAsStream is answered, from the class path. A leading "WEB-INF/classes/",
		// with or without a slash, is removed, so "/WEB-INF/classes/a/b.xml" is looked up as
		// "a/b.xml". Any other method returns null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(ReportControllerTest.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						if (m.getName().equals("getResourceAsStream"))
							return ReportControllerTest.class.getClassLoader().getResourceAsStream(((String) a[0]).replaceFirst("^/?WEB-INF/classes/", ""));
						return null;
					}
				});
		// getServletContext returns the context above, and every other method returns null.
		return (ServletConfig) Proxy.newProxyInstance(ReportControllerTest.class.getClassLoader(), new Class<?>[] { ServletConfig.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return m.getName().equals("getServletContext") ? context : null;
					}
				});
	}

	/**
	 * Every call runs as admin in this test's session. The body comes back as raw bytes because
	 * PDF and Excel replies are binary.
	 */
	private byte[] call(String... params) throws Exception
	{
		session.put("userid", "admin");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		final HttpServletRequest fake = FakeHttp.request(FakeHttp.params(params), session);
		// records where the controller forwards
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a) throws Throwable
					{
						// Every method except getRequestDispatcher goes straight to the FakeHttp
						// request.
						if (!m.getName().equals("getRequestDispatcher"))
							return m.invoke(fake, a);
						// The dispatcher returned here does nothing, so a forward writes no body
						// and leaves only forwardedTo as its trace.
						forwardedTo = (String) a[0];
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestDispatcher.class }, new InvocationHandler()
						{
							public Object invoke(Object p2, Method m2, Object[] a2)
							{
								return null;
							}
						});
					}
				});
		new ReportController(config()).execute(req, res);
		// Flushes the writer so text that is still buffered reaches the byte stream before it is
		// read.
		res.getWriter().flush();
		return out.toByteArray();
	}

	@Test
	public void reportIsPrintedAsHtmlPdfAndExcel() throws Exception
	{
		String html = new String(call("q", "reportPrint", "report", "ThreadDumpReport", "type", "html", "timeRange", "1d", "serverName", "reportsrv"), "UTF-8");
		assertTrue(html, html.contains("reportsrv"));
		// The HTML points at its charts through the image servlet URL, and the images themselves
		// stay in the session map checked below.
		assertTrue(html, html.contains("servlets/image?image="));
		Map<?, ?> images = (Map<?, ?>) session.get("IMAGES_MAP");
		assertNotNull(images);
		assertFalse(images.isEmpty());

		byte[] pdf = call("q", "reportPrint", "report", "ThreadDumpReport", "type", "pdf", "timeRange", "1d", "serverName", "reportsrv");
		// A PDF file starts with the bytes "%PDF".
		assertTrue(new String(pdf, 0, 4, "ISO-8859-1").equals("%PDF"));

		byte[] xls = call("q", "reportPrint", "report", "ThreadDumpReport", "type", "excel", "timeRange", "1d", "serverName", "reportsrv");
		// D0 CF are the first bytes of the OLE2 compound file format used by .xls workbooks.
		assertTrue(xls.length > 8 && (xls[0] & 0xff) == 0xD0 && (xls[1] & 0xff) == 0xCF);
	}

	@Test
	public void noDataUnknownServerOsAndPathNamesAreHandled() throws Exception
	{
		// a custom range in the future finds no rows: the no-data page instead of an export
		assertEquals(0, call("q", "reportPrint", "report", "ThreadDumpReport", "type", "pdf", "timeRange", "c", "from", "2100-01-01 00:00", "to",
				"2100-01-02 00:00", "serverName", "reportsrv").length);
		// The no-data page was the forward target.
		assertTrue(forwardedTo, forwardedTo.startsWith("/reports/NoDataMessageDisplay.jsp"));
		// the OS of a server that is not registered is not known
		call("q", "reportPrint", "report", "OSAnalyzer", "type", "pdf", "timeRange", "1d", "serverName", "nosuchsrv");
		// The server name is passed to the error page as its label.
		assertEquals("/reports/OSReportErrorMessage.jsp?label=nosuchsrv", forwardedTo);
		// Cleared so the next assertion can tell whether that call forwarded at all.
		forwardedTo = null;
		// A report name with "../" in it gives neither a body nor a forward.
		assertEquals(0, call("q", "reportPrint", "report", "../ThreadDumpReport", "type", "pdf", "timeRange", "1d").length);
		assertNull(forwardedTo);
	}

	@Test
	public void osReportIsMadeForAnAgentOfThisBuild() throws Exception
	{
		// an agent of this build reports the build's own version
		FakeAgent agent = FakeAgent.added("osagent");
		// The agent reports the admin's own version, so the OS report does not end at a version
		// mismatch.
		agent.replies.put("dataVersion", "<version name=\"osagent\" version=\"" + ApplicareVersionManager.getApplicareVersion() + "\" />");
		try
		{
			call("q", "reportPrint", "report", "OSAnalyzer", "type", "pdf", "timeRange", "1d", "serverName", "osagent");
			// For an agent that is known and up to date, with no OS rows, the report reaches the
			// no-data page.
			assertTrue(forwardedTo, forwardedTo.startsWith("/reports/NoDataMessageDisplay.jsp"));
		}
		finally
		{
			ServerRuntimeService.getInstance().removeServer("osagent");
			agent.stop();
		}
	}

	@Test
	public void sensorReportListsOnlyTheChosenSensors() throws Exception
	{
		// rl "901,x" picks sensor 901. Its value 4711 is listed, while 903's value 815 is not,
		// even though the list also holds a non-numeric item.
		String html = new String(call("q", "reportPrint", "report", "SensorsAnalyzer", "type", "html", "timeRange", "1d", "rl", "901,x"), "UTF-8");
		assertTrue(html, html.contains("4711"));
		assertFalse(html, html.contains("815"));
	}

	@Test
	public void eumReportsCountOnlyTheServerAskedAndSensorReportHasItsRows() throws Exception
	{
		// page views of two servers
		jdbc.update("insert into eum_url(id, url) values(951, 'shop/cart')");
		// The same page is recorded once for eumsrv1 in DE/Berlin and once for eumsrv2 in
		// FR/Paris, both a minute ago.
		String entry = "insert into eum_entry(client_id, recorded, page_id, total_time, code, server, country_code, city) values(0, ?, 951, 300, 200, ?, ?, ?)";
		jdbc.update(entry, new Timestamp(System.currentTimeMillis() - 60000), "eumsrv1", "DE", "Berlin");
		jdbc.update(entry, new Timestamp(System.currentTimeMillis() - 60000), "eumsrv2", "FR", "Paris");
		String country = new String(call("q", "reportPrint", "report", "PerformanceReportByCountry", "type", "html", "timeRange", "1d", "serverName", "eumsrv1"), "UTF-8");
		// The country code DE appears as the name GERMANY, and the absence of FR shows that
		// eumsrv2's entry was not counted.
		assertTrue(country, country.contains("GERMANY") && !country.contains("FR"));
		for (String report : new String[] { "PerformanceReportByCity", "UEMTransactionStatsByCity" })
		{
			String city = new String(call("q", "reportPrint", "report", report, "type", "html", "timeRange", "1d", "serverName", "eumsrv1"), "UTF-8");
			assertTrue(report + city, city.contains("Berlin") && !city.contains("Paris"));
		}
		// Multi-sensor ms1 groups both sensors, so its report must show both values.
		jdbc.update("insert into mbean_multi_sensor_prop(multi_sensor_id, mpi_rl) values('ms1', 901), ('ms1', 903)");
		String sensors = new String(call("q", "reportPrint", "report", "MultipleSensorAnalyzerReport", "type", "html", "timeRange", "1d", "sensorId", "ms1"), "UTF-8");
		assertTrue(sensors, sensors.contains("4711") && sensors.contains("815"));
		// the staged rows are gone again
		assertEquals(0, jdbc.queryForInt("select count(*) from txn_report_chart where city = 'Berlin'"));
		// The multi-sensor staging rows of ms1 are also removed after printing.
		assertEquals(0, jdbc.queryForInt("select count(*) from mbean_multi_sensor_value_temp where sensorId = 'ms1'"));
	}

	@Test
	public void transactionDetailsAreMailedAsHtml() throws Exception
	{
		// The trace has one context, com.example.OrderDao.save, with 3 calls and 120 ms. The
		// mailed body shows it as "(120ms) 3 inv com.example.OrderDao.save".
		TransactionDef.TransactionProto proto = TransactionDef.TransactionProto.newBuilder().setName("placeOrder")
				.addContexts(TransactionDef.TraceContextProto.newBuilder().setName("com.example.OrderDao.save").setCount(3).setTime(120)).build();
		jdbc.update("insert into txn(id, server_name, name, started, duration, trace) values('bt-mail-1', 'reportsrv', 'placeOrder', ?, 250, ?)",
				new Timestamp(System.currentTimeMillis()), proto.toByteArray());
		// A free port is found by opening and closing a ServerSocket. The SMTP port property is
		// then set to it and GreenMail listens there.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(port));
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try
		{
			assertEquals("success", new String(call("q", "reportBusinessTxnDetails", "txnids", "bt-mail-1", "emailids", "ops@localhost"), "UTF-8"));
			// Waits up to 10 seconds for one message to arrive.
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
			assertTrue(body, body.contains("placeOrder") && body.contains("(120ms) 3 inv com.example.OrderDao.save"));
			// the staged rows are gone again
			assertEquals(0, jdbc.queryForInt("select count(*) from txn_report where txn_id = 'bt-mail-1'"));
		}
		finally
		{
			mail.stop();
		}
	}

	@Test
	public void schedulesAreSavedListedDeactivatedAndDeleted() throws Exception
	{
		// The 1d time range decides the schedule's cron expression.
		call("q", "reportSaveSchedule", "name", "Daily dumps", "desc", "dumps", "email", "ops@localhost", "report", "ThreadDumpReport", "type",
				"pdf", "timeRange", "1d", "serverName", "reportsrv");
		String xml = new String(call("q", "reportGetSchedules"), "UTF-8");
		// "0 0 0 1/1 * ?" is a Quartz cron for second 0, minute 0, hour 0, every day, which is
		// midnight daily. The schedule is stored as ACTIVE.
		Matcher m = Pattern.compile("<i id=\"(\\w+)\" n=\"Daily dumps\" d=\"dumps\" c=\"0 0 0 1/1 \\* \\?\" e=\"ops@localhost\" s=\"ACTIVE\" t=\"1d\" />").matcher(xml);
		assertTrue(xml, m.find());
		String id = m.group(1);
		// The Quartz job is named by the schedule id in the group REPORT_SCHEDULES.
		assertNotNull(StartApplicare.scheduler.getJobDetail(id, "REPORT_SCHEDULES"));

		// Setting INACTIVE keeps the schedule row but removes its job, and setting ACTIVE adds the
		// job again.
		call("q", "reportUpdateState", "ids", id, "state", "INACTIVE");
		assertTrue(new String(call("q", "reportGetSchedules"), "UTF-8").contains("s=\"INACTIVE\""));
		assertNull(StartApplicare.scheduler.getJobDetail(id, "REPORT_SCHEDULES"));

		call("q", "reportUpdateState", "ids", id, "state", "ACTIVE");
		assertNotNull(StartApplicare.scheduler.getJobDetail(id, "REPORT_SCHEDULES"));

		// DELETE removes both the listed schedule and its job.
		call("q", "reportUpdateState", "ids", id, "state", "DELETE");
		assertFalse(new String(call("q", "reportGetSchedules"), "UTF-8").contains(id));
		assertNull(StartApplicare.scheduler.getJobDetail(id, "REPORT_SCHEDULES"));
	}

	@Test
	public void transactionReportIsPrintedWithOneFreeConnection() throws Exception
	{
		// The transaction report needs the runtime service, so it is created as admin when absent.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		// Runs the print while only one pool connection is free. The test passes if the print
		// completes without throwing.
		TestHome.withOneFreeConnection(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				return ReportControllerTest.this.call("q", "reportPrint", "report", "BusinessTransactionTrace", "type", "pdf", "timeRange", "1d", "app", "All");
			}
		});
	}
}
