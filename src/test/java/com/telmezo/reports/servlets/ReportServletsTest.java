/*
 * The older report servlets: an MBean report rendered through ReportServlet at the target path
 * MakeChart forwards to (its chart image then served by ImageServlet from the session), and the
 * old scheduler: RequestSchedulerServlet stores a report schedule with its recipients and cron and
 * schedules DumbJob, which mails the report to the To and Cc addresses. The custom analyzer report
 * returns its pooled connection, and DumbJob runs with one connection of the pool free. A mail
 * that cannot be sent fails the job, and the scheduler's start skips only a row without cron.
 */
package com.telmezo.reports.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.reports.mailauto.DumbJob;
import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Calls the older report servlets directly with proxy-built servlet objects, then checks what they
 * left in the database, the session, the Quartz report scheduler and a GreenMail SMTP server.
 * request wraps FakeHttp's request: it answers the path info and context path itself, turns the
 * parameter map into String arrays and records the dispatcher's target in forwardedTo. init hands
 * a servlet a config whose context answers null to every call. session lasts one test and is used
 * by all of that test's requests, which is how ImageServlet finds the image ReportServlet stored.
 * The DumbJob tests build a JobExecutionContext by hand and call execute without any scheduler.
 */
public class ReportServletsTest
{
	/**
	 * Set once in setUp, after TestHome.init. Tests seed rows through it into the same data source
	 * the servlets read.
	 */
	private static JdbcTemplate jdbc;
	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty session.
	 */
	private Map<String, Object> session = new HashMap<String, Object>();
	/**
	 * Holds the path of the last getRequestDispatcher call, or null if the servlet never asked for
	 * one.
	 */
	private String forwardedTo;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		ServerRuntimeService.init(true);
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	/** FakeHttp's request with a path info, and a dispatcher that records where it forwards. */
	private HttpServletRequest request(final String pathInfo, String... params)
	{
		// params come in as name-value pairs; the fake reads and writes session attributes through
		// the shared map.
		final HttpServletRequest fake = FakeHttp.request(FakeHttp.params(params), session);
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a) throws Throwable
			{
				if (m.getName().equals("getPathInfo"))
					return pathInfo;
				if (m.getName().equals("getContextPath"))
					return "/applicare";
				if (m.getName().equals("getParameterMap"))
				{
					Map<String, String[]> map = new HashMap<String, String[]>();
					// The fake's map holds single strings. The Servlet API wants arrays, so each
					// value becomes a one-element array.
					for (Map.Entry<String, String> e : ((Map<String, String>) m.invoke(fake, a)).entrySet())
						map.put(e.getKey(), new String[] { e.getValue() });
					return map;
				}
				if (m.getName().equals("getRequestDispatcher"))
				{
					forwardedTo = (String) a[0];
					// The returned dispatcher answers null to forward and include, so the target
					// JSP never runs; only its path is recorded.
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestDispatcher.class }, new InvocationHandler()
					{
						public Object invoke(Object p2, Method m2, Object[] a2)
						{
							return null;
						}
					});
				}
				// Every other call goes to FakeHttp's request unchanged.
				return m.invoke(fake, a);
			}
		});
	}

	private static void init(HttpServlet servlet) throws Exception
	{
		// Every context method returns null, so a servlet gets null from getAttribute, getRealPath
		// and the rest.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(ReportServletsTest.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return null;
					}
				});
		servlet.init((ServletConfig) Proxy.newProxyInstance(ReportServletsTest.class.getClassLoader(), new Class<?>[] { ServletConfig.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						// Only getServletContext answers; init parameters and the servlet name
						// come back null.
						return m.getName().equals("getServletContext") ? context : null;
					}
				}));
	}

	@Test
	public void mbeanReportIsRenderedWithItsChartImage() throws Exception
	{
		jdbc.update("insert into mbean_prop_identifier(rl, mbean_prop_rl, mbean_name, server_name_id) values(921, 922, 'java.lang:type=Memory', 'oldsrv')");
		jdbc.update("insert into runtime_mbean_properties(rl, mbean_type_rl, property) values(922, 1, 'HeapMemoryUsage')");
		Timestamp now = new Timestamp(System.currentTimeMillis() - 60000);
		// Identifier 921 links oldsrv's Memory MBean to property 922, with one value of 31337
		// taken a minute ago.
		jdbc.update("insert into mbean_property_values(mpi_rl, session_id, dt, prop_value) values(921, ?, ?, '31337')", now, now);
		Calendar c = Calendar.getInstance();
		// Today as unpadded strings, with the month shifted by one because Calendar.MONTH counts
		// from zero. On March 5 this gives "3" and "5", and from and to both name today.
		String y = "" + c.get(Calendar.YEAR), mo = "" + (c.get(Calendar.MONTH) + 1), d = "" + c.get(Calendar.DATE);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new ReportServlet().service(request("/mbeanreport/html", "server_name", "oldsrv", "mbean_name", "java.lang:type=Memory", "mbean_property",
				"HeapMemoryUsage", "yy_from", y, "mon_from", mo, "dat_from", d, "yy_to", y, "mon_to", mo, "dat_to", d, "groupby", "Session Id", "orderby",
				"Date"), res);
		String html = FakeHttp.body(res, out);
		assertTrue(html, html.contains("31337"));
		// The rendered page must link its chart as an image servlet URL; group 1 is the key the
		// image is stored under.
		Matcher image = Pattern.compile("/applicare/servlets/image\\?image=(img_[0-9_]+)").matcher(html);
		assertTrue(html, image.find());

		out = new ByteArrayOutputStream();
		res = FakeHttp.response(out);
		// The same session map lets ImageServlet find the bytes ReportServlet stored. No path info
		// is needed.
		new ImageServlet().service(request(null, "image", image.group(1)), res);
		byte[] png = out.toByteArray();
		// The served bytes must equal the ones stored under that key in the session's IMAGES_MAP.
		assertArrayEquals((byte[]) ((Map<?, ?>) session.get("IMAGES_MAP")).get(image.group(1)), png);
		// A PNG file's signature has the letters P, N and G at bytes 1 to 3.
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}

	@Test
	public void oldSchedulerStoresTheScheduleAndMailsTheReport() throws Exception
	{
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// The property is set before the servlet runs, so this mail goes to the GreenMail below.
		// Later tests set it again.
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(port));
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try
		{
			jdbc.update("insert into my_reports(rl, report_desc, server_name, cust_col1, order_by, group_by, report_title) values(931, 'Heap of oldsrv', 'oldsrv', 'Heap Used', 'Date', 'Date', 'Custom Analyzer Report')");
			RequestSchedulerServlet servlet = new RequestSchedulerServlet();
			init(servlet);
			// Time 2, TimeMin 30 and PM make 14:30 on Mondays. That gives the Quartz cron "0 30 14
			// ? * MON": seconds 0, minute 30, hour 14, any day of the month, Mondays only.
			servlet.service(request(null, "my_reports", "931", "report_type", "custom", "textfield", "ops@localhost", "textfieldcc", "boss@localhost",
					"Period", "7", "frequency", "MON", "Time", "2", "TimeMin", "30", "Time_AM_PM", "PM"), FakeHttp.response(new ByteArrayOutputStream()));
			assertTrue(forwardedTo, forwardedTo.startsWith("/reports/AutoPilot_ReportsSchedular.jsp?message=Your report has been successfully"));

			Map<String, Object> row = jdbc.queryForMap("select report_id, time_hour, cron_expression from reports_scheduler where rl = 931");
			assertEquals("0 30 14 ? * MON", row.get("cron_expression"));
			// Sorting status in descending order puts To before Cc, because T sorts after C.
			List<Map<String, Object>> emails = jdbc.queryForList("select email_id, status from email_ids where email_index = ? order by status desc", row.get("report_id"));
			assertEquals(2, emails.size());
			assertEquals("To", emails.get(0).get("status"));

			Scheduler sched = ApplicareSchedulers.getInstance().getApplicareReportQuartzScheduler();
			// The scheduler names the job job5 followed by the report id, in group groupe; report
			// id 941 gives job5941, as the tests below use.
			String job = "job5" + row.get("report_id");
			assertNotNull(sched.getJobDetail(job, "groupe"));
			assertEquals("0 30 14 ? * MON", ((CronTrigger) sched.getTriggersOfJob(job, "groupe")[0]).getCronExpression());

			// triggerJob runs the job at once, whatever the cron says.
			sched.triggerJob(job, "groupe");
			assertTrue(mail.waitForIncomingEmail(30000, 1));
			MimeMessage[] messages = mail.getReceivedMessages();
			// One message each for the To and the Cc address.
			assertEquals(2, messages.length);
			assertEquals("Applicare Report: Heap of oldsrv", messages[0].getSubject());
			assertTrue(GreenMailUtil.getBody(messages[0]), GreenMailUtil.getBody(messages[0]).contains("Heap of oldsrv"));
		}
		finally
		{
			// Stopped in finally, so the port is released even when an assertion fails.
			mail.stop();
		}
	}

	@Test
	public void customAnalyzerReportReturnsItsConnections() throws Exception
	{
		// The cast requires the pool to be DBCP's BasicDataSource, which can report how many
		// connections are in use.
		BasicDataSource pool = (BasicDataSource) ServiceLocator.getInstance().getDataSource();
		// The count before the request is the baseline the report must return to.
		int active = pool.getNumActive();
		Calendar c = Calendar.getInstance();
		String y = "" + c.get(Calendar.YEAR), mo = "" + (c.get(Calendar.MONTH) + 1), d = "" + c.get(Calendar.DATE);
		// Path /html with listForData "Heap Used" selects the custom analyzer report.
		new ReportServlet().service(request("/html", "server_name", "oldsrv", "mbean_name", "java.lang:type=Memory", "mbean_property", "HeapMemoryUsage",
				"listForData", "Heap Used", "yy_from", y, "mon_from", mo, "dat_from", d, "yy_to", y, "mon_to", mo, "dat_to", d, "groupby", "Date", "orderby",
				"Date"), FakeHttp.response(new ByteArrayOutputStream()));
		// Waits up to 50 × 100 ms, five seconds in all, for connections still in use to go back to
		// the pool.
		for (int i = 0; i < 50 && pool.getNumActive() > active; i++)
			Thread.sleep(100);
		assertTrue("connections left taken: " + (pool.getNumActive() - active), pool.getNumActive() <= active);
	}

	@Test
	public void oldSchedulerJobRunsWithOneFreeConnection() throws Exception
	{
		jdbc.update("insert into my_reports(rl, report_desc, server_name, cust_col1, order_by, group_by, report_title) values(941, 'Heap', 'oldsrv', 'Heap Used', 'Date', 'Date', 'Custom Analyzer Report')");
		// A stored schedule for report 941 with a valid cron, so execute has a row to read.
		jdbc.update("insert into reports_scheduler(report_id, rl, frequency, time_period_days, time_hour, time_min, status, cron_expression) values(941, 941, 'MON', 7, 14, 30, 'PM', '0 30 14 ? * MON')");
		// The name follows the job5 plus report id pattern; the job finds its report through
		// REPORT_ID in the data map.
		JobDetail detail = new JobDetail("job5941", "groupe", DumbJob.class);
		detail.getJobDataMap().put("REPORT_ID", 941);
		// A hand-built context with no scheduler and an empty SimpleTrigger, so execute has only
		// the job detail to work from.
		final JobExecutionContext context = new JobExecutionContext(null, new TriggerFiredBundle(detail, new SimpleTrigger(), null, false, null, null, null, null), null);
		// The test passes if execute returns without throwing.
		TestHome.withOneFreeConnection(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				new DumbJob().execute(context);
				return null;
			}
		});
	}

	@Test
	public void oldSchedulerJobFailsWhenItsMailCannotBeSent() throws Exception
	{
		ServerSocket socket = new ServerSocket(0);
		// The port's number is taken before the socket closes; after close nothing listens there,
		// so the SMTP connection is refused.
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		jdbc.update("insert into my_reports(rl, report_desc, server_name, cust_col1, order_by, group_by, report_title) values(961, 'Heap', 'oldsrv', 'Heap Used', 'Date', 'Date', 'Custom Analyzer Report')");
		jdbc.update("insert into reports_scheduler(report_id, rl, frequency, time_period_days, time_hour, time_min, status, cron_expression) values(961, 961, 'MON', 7, 14, 30, 'PM', '0 30 14 ? * MON')");
		// One To address gives the job a mail to try to send.
		jdbc.update("insert into email_ids values(961, 'ops@localhost', 'To')");
		JobDetail detail = new JobDetail("job5961", "groupe", DumbJob.class);
		detail.getJobDataMap().put("REPORT_ID", 961);
		try
		{
			new DumbJob().execute(new JobExecutionContext(null, new TriggerFiredBundle(detail, new SimpleTrigger(), null, false, null, null, null, null), null));
			// Reached only if execute returned normally; a JobExecutionException ends the test as
			// a pass.
			fail("no mail server, yet the job reports success");
		}
		catch (JobExecutionException e)
		{
		}
	}

	@Test
	public void schedulerStartSchedulesTheRowsAfterOneWithoutCron() throws Exception
	{
		jdbc.update("insert into my_reports(rl, report_desc, server_name, cust_col1, order_by, group_by, report_title) values(971, 'Heap', 'oldsrv', 'Heap Used', 'Date', 'Date', 'Custom Analyzer Report')");
		// Schedule 970 has an empty cron and comes before 971, which has a valid one; starting
		// must skip 970 and still schedule 971.
		jdbc.update("insert into reports_scheduler(report_id, rl, frequency, time_period_days, time_hour, time_min, status, cron_expression) values(970, 971, 'MON', 7, 14, 30, 'PM', '')");
		jdbc.update("insert into reports_scheduler(report_id, rl, frequency, time_period_days, time_hour, time_min, status, cron_expression) values(971, 971, 'MON', 7, 14, 30, 'PM', '0 30 14 ? * MON')");
		SchedulerAdministration servlet = new SchedulerAdministration();
		init(servlet);
		// action=start makes the servlet schedule the stored rows.
		servlet.doPost(request(null, "action", "start"), FakeHttp.response(new ByteArrayOutputStream()));
		// job5971 exists only if the loop went on past the row with no cron.
		assertNotNull(ApplicareSchedulers.getInstance().getApplicareReportQuartzScheduler().getJobDetail("job5971", "groupe"));
	}
}
