/*
 * The scheduled report mail (ReportScheduleJob run by Quartz, mailed by SendingEmail to a GreenMail
 * SMTP server): an Excel report over a custom time range goes to every recipient as an attachment
 * and its temp file is removed; the EUM and multiple sensor reports have the rows of the server and
 * sensor asked; a report without rows sends the "could not be generated" text; a business
 * transaction report is mailed with one connection of the pool free.
 */
package com.telmezo.reports.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.domain.ReportSchedule;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs ReportScheduleJob through a real Quartz scheduler and catches its mail with a GreenMail
 * SMTP server on a free local port. setUp runs once: it points the SMTP settings at that port,
 * seeds a thread dump row for schedsrv and starts a scheduler with one worker thread; startMail
 * and stopMail give each test a fresh mail server. run wraps a definition in a ReportSchedule for
 * two recipients and fires it once. It waits for a mail and for the job to end, then returns what
 * arrived. definition builds the Excel custom-range definition that tests change by key, and cells
 * flattens the attachment's first sheet so it can be searched as text.
 */
public class ReportScheduleJobTest
{
	/**
	 * Shared by every test. Because the pool has one thread, jobs run one after another, so when
	 * run waits for the executing list to empty it is waiting on its own job.
	 */
	private static Scheduler scheduler;
	/**
	 * Picked once for the class; every GreenMail that startMail creates binds to it, and
	 * applicare.SMTPPort carries it to the mailer.
	 */
	private static int port;
	private GreenMail mail;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		ApplicareProperties.set("applicare.smtp_host", "127.0.0.1");
		// a port of its own: other builds on this machine run their mail servers on the usual test ports
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		// Closed right away so GreenMail can bind the same port later.
		socket.close();
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(port));
		long now = System.currentTimeMillis();
		// The dump_time is an hour ago, inside definition's window of two hours back to one hour
		// ahead, so the schedsrv report finds this row.
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update("insert into thread_dump(rl, server, dump_time) values(?,?,?)", now + 1,
				"schedsrv", new Timestamp(now - 3600000));
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "ReportScheduleJobTest");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		// With one thread the scheduler runs at most one job at a time.
		props.setProperty("org.quartz.threadPool.threadCount", "1");
		scheduler = new StdSchedulerFactory(props).getScheduler();
		scheduler.start();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		scheduler.shutdown();
	}

	@Before
	public void startMail()
	{
		// A new server per test, so getReceivedMessages holds only the mails of the current test;
		// a test that runs two reports calls reset in between.
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
	}

	@After
	public void stopMail()
	{
		mail.stop();
	}

	/**
	 * Fires the schedule once and returns every message received by the time the job has finished.
	 */
	private MimeMessage[] run(String name, Map<String, String> definition) throws Exception
	{
		ReportSchedule s = new ReportSchedule();
		s.setId(name);
		s.setName(name);
		s.setDesc("thread dumps");
		// Two recipients, so a successful run leaves two messages, one per address.
		s.setEmail("ops@localhost,dev@localhost");
		s.setUserId("admin");
		s.setDefinition(definition);
		// Job and trigger both take the given name in group REPORT_SCHEDULES; Quartz refuses a
		// second job with the same name and group, so each call needs a name of its own.
		JobDetail detail = new JobDetail(name, "REPORT_SCHEDULES", ReportScheduleJob.class);
		detail.getJobDataMap().put("schedule", s);
		// A SimpleTrigger that starts now, with no repeat, fires exactly once.
		scheduler.scheduleJob(detail, new SimpleTrigger(name, "REPORT_SCHEDULES", new Date()));
		// Waits up to 30 seconds for at least one message. Both recipients' copies are only
		// certain after the job-ends loop below.
		assertTrue(mail.waitForIncomingEmail(30000, 1));
		// the job removes its file once the mail is out
		while (!scheduler.getCurrentlyExecutingJobs().isEmpty())
			Thread.sleep(50);
		return mail.getReceivedMessages();
	}

	/**
	 * Builds a ThreadDumpReport definition in Excel with custom range c, from two hours back to
	 * one hour ahead, formatted to the minute. Example: at 10:15 it gives from 08:15 and to 11:15,
	 * which covers the dump seeded at 09:15.
	 */
	private static Map<String, String> definition(String serverName)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Map<String, String> d = new HashMap<String, String>();
		d.put("report", "ThreadDumpReport");
		d.put("type", "excel");
		d.put("timeRange", "c");
		d.put("from", f.format(new Date(System.currentTimeMillis() - 2 * 3600000)));
		d.put("to", f.format(new Date(System.currentTimeMillis() + 3600000)));
		d.put("serverName", serverName);
		d.put("clientId", "0");
		return d;
	}

	@Test
	public void reportIsMailedToEveryRecipientAsAttachment() throws Exception
	{
		MimeMessage[] messages = run("Dumps weekly", definition("schedsrv"));
		assertEquals(2, messages.length);
		assertEquals("Dumps weekly: thread dumps", messages[0].getSubject());
		MimeMultipart parts = (MimeMultipart) messages[0].getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("has generated the attached report"));
		// The name must be the schedule name with its space turned into an underscore, then a
		// hyphen, digits, a hyphen, four digits and .xls, for example Dumps_weekly-…-….xls.
		assertTrue(parts.getBodyPart(1).getFileName(), parts.getBodyPart(1).getFileName().matches("Dumps_weekly-\\d+-\\d{4}\\.xls"));
		// other tests keep folders of their own in tmp/
		String[] left = new File(ApplicareProperties.APPLICARE_HOME + "/tmp").list();
		// list returns null when tmp does not exist; that case counts as no files left.
		for (String name : left == null ? new String[0] : left)
		{
			assertFalse(name, name.startsWith("Dumps_weekly"));
		}
	}

	@Test
	public void eumAndSensorReportsHaveTheRowsOfTheServerAsked() throws Exception
	{
		// page views of two servers
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		jdbc.update("insert into eum_url(id, url) values(961, 'shop/pay')");
		String entry = "insert into eum_entry(client_id, recorded, page_id, total_time, code, server, country_code, city) values(0, ?, 961, 300, 200, ?, 'DE', ?)";
		// Each server gets one page view from a minute ago. Only schedeum1 is asked for, so Munich
		// must appear and Hamburg must not.
		jdbc.update(entry, new Timestamp(System.currentTimeMillis() - 60000), "schedeum1", "Munich");
		jdbc.update(entry, new Timestamp(System.currentTimeMillis() - 60000), "schedeum2", "Hamburg");
		Map<String, String> d = definition("schedeum1");
		d.put("report", "PerformanceReportByCity");
		// The first recipient's copy is enough, since both copies carry the same attachment.
		String cells = cells(run("Cities", d)[0]);
		assertTrue(cells, cells.contains("Munich") && !cells.contains("Hamburg"));
		// a sensor of two properties: its template is chosen by their number
		jdbc.update("insert into runtime_mbean_types(rl, mbean_type) values(964, 'Memory')");
		jdbc.update("insert into runtime_mbean_properties(rl, mbean_type_rl, property) values(962, 964, 'HeapUsed')");
		// The same property is tracked on both servers, and both identifiers, 961 and 963, go into
		// sensor ms2 below.
		jdbc.update("insert into mbean_prop_identifier(rl, mbean_prop_rl, mbean_name, server_name_id) values(961, 962, 'java.lang:type=Memory', 'schedeum1'), (963, 962, 'java.lang:type=Memory', 'schedeum2')");
		jdbc.update("insert into mbean_property_values(mpi_rl, dt, prop_value) values(961, ?, '4711'), (963, ?, '815')", new Timestamp(System.currentTimeMillis() - 60000), new Timestamp(System.currentTimeMillis() - 60000));
		jdbc.update("insert into mbean_multi_sensor_prop(multi_sensor_id, mpi_rl) values('ms2', 961), ('ms2', 963)");
		// Clears the city report's two mails, so run's wait and the [0] index below both refer to
		// the sensor report.
		mail.reset();
		d.put("report", "MultipleSensorAnalyzerReport");
		d.put("sensorId", "ms2");
		cells = cells(run("Sensors", d)[0]);
		// Both values must appear, 4711 from schedeum1 and 815 from schedeum2, even though the
		// definition names only schedeum1.
		assertTrue(cells, cells.contains("4711") && cells.contains("815"));
		// After the run, no working rows for ms2 may remain in the temp table.
		assertEquals(0, jdbc.queryForInt("select count(*) from mbean_multi_sensor_value_temp where sensorId = 'ms2'"));
	}

	/** The cells of the mailed Excel report, one after another. */
	private static String cells(MimeMessage message) throws Exception
	{
		// Body part 0 holds the text and body part 1 the attached workbook, as checked in the
		// first test.
		HSSFWorkbook book = new HSSFWorkbook(((MimeMultipart) message.getContent()).getBodyPart(1).getInputStream());
		StringBuilder sb = new StringBuilder();
		for (Row row : book.getSheetAt(0))
			for (Cell cell : row)
				sb.append(cell).append('|');
		return sb.toString();
	}

	@Test
	public void reportWithoutRowsSaysSo() throws Exception
	{
		// No thread dump row exists for nosuchsrv, so the report has no rows.
		MimeMessage[] messages = run("Empty dumps", definition("nosuchsrv"));
		assertTrue(GreenMailUtil.getBody(messages[0]), GreenMailUtil.getBody(messages[0]).contains("There were no records found"));
	}

	@Test
	public void transactionReportIsMailedWithOneFreeConnection() throws Exception
	{
		// Initialised only if no instance exists yet, since other test classes in the same JVM may
		// already have done it.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		Map<String, String> d = definition("schedsrv");
		d.put("report", "BusinessTransactionTrace");
		d.put("app", "All");
		final Map<String, String> definition = d;
		// The run goes through TestHome.withOneFreeConnection, and both recipients must still get
		// their mail.
		assertEquals(2, TestHome.withOneFreeConnection(new Callable<MimeMessage[]>()
		{
			public MimeMessage[] call() throws Exception
			{
				return run("Transactions", definition);
			}
		}).length);
	}
}
