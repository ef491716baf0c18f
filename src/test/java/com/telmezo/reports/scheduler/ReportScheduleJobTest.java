/*
 * The scheduled report mail (ReportScheduleJob run by Quartz, mailed by SendingEmail to a GreenMail
 * SMTP server): an Excel report over a custom time range goes to every recipient as an attachment
 * and its temp file is removed; a report without rows sends the "could not be generated" text; a
 * business transaction report is mailed with one connection of the pool free.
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
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.dbcp.BasicDataSource;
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

public class ReportScheduleJobTest
{
	private static Scheduler scheduler;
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
		socket.close();
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(port));
		long now = System.currentTimeMillis();
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update("insert into thread_dump(rl, server, dump_time) values(?,?,?)", now + 1,
				"schedsrv", new Timestamp(now - 3600000));
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "ReportScheduleJobTest");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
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
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
	}

	@After
	public void stopMail()
	{
		mail.stop();
	}

	private MimeMessage[] run(String name, Map<String, String> definition) throws Exception
	{
		ReportSchedule s = new ReportSchedule();
		s.setId(name);
		s.setName(name);
		s.setDesc("thread dumps");
		s.setEmail("ops@localhost,dev@localhost");
		s.setUserId("admin");
		s.setDefinition(definition);
		JobDetail detail = new JobDetail(name, "REPORT_SCHEDULES", ReportScheduleJob.class);
		detail.getJobDataMap().put("schedule", s);
		scheduler.scheduleJob(detail, new SimpleTrigger(name, "REPORT_SCHEDULES", new Date()));
		assertTrue(mail.waitForIncomingEmail(30000, 1));
		// the job removes its file once the mail is out
		while (!scheduler.getCurrentlyExecutingJobs().isEmpty())
			Thread.sleep(50);
		return mail.getReceivedMessages();
	}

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
		assertTrue(parts.getBodyPart(1).getFileName(), parts.getBodyPart(1).getFileName().matches("Dumps_weekly-\\d+-\\d{4}\\.xls"));
		// other tests keep folders of their own in tmp/
		String[] left = new File(ApplicareProperties.APPLICARE_HOME + "/tmp").list();
		for (String name : left == null ? new String[0] : left)
		{
			assertFalse(name, name.startsWith("Dumps_weekly"));
		}
	}

	@Test
	public void reportWithoutRowsSaysSo() throws Exception
	{
		MimeMessage[] messages = run("Empty dumps", definition("nosuchsrv"));
		assertTrue(GreenMailUtil.getBody(messages[0]), GreenMailUtil.getBody(messages[0]).contains("There were no records found"));
	}

	@Test
	public void transactionReportIsMailedWithOneFreeConnection() throws Exception
	{
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		Map<String, String> d = definition("schedsrv");
		d.put("report", "BusinessTransactionTrace");
		d.put("app", "All");
		BasicDataSource pool = (BasicDataSource) ServiceLocator.getInstance().getDataSource();
		List<Connection> held = new ArrayList<Connection>();
		try
		{
			while (pool.getNumActive() < pool.getMaxActive() - 1)
				held.add(pool.getConnection());
			assertEquals(2, run("Transactions", d).length);
		}
		finally
		{
			for (Connection c : held)
				c.close();
		}
	}
}
