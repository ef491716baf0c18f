/*
 * The JMX threshold alerts and their mail: thresholds saved through the AlertsController servlet
 * for an MBean of this JVM become a gauge monitor (AlertsStartupManager), the crossing is stored
 * in recent_alert (AlertListener), NotificationJob mails it to applicare.sendMailTo through an
 * SMTP server run in the test (GreenMail), and deleting the alert removes its config.
 */
package com.telmezo.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.alerts.dao.AlertConfigDaoImpl;
import com.telmezo.alerts.dao.RecentAlertsDaoImpl;
import com.telmezo.alerts.domain.Alert;
import com.telmezo.alerts.job.NotificationJob;
import com.telmezo.alerts.servlet.AlertsController;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JmxAlertsTest {

	public interface LoadMBean {
		int getLoad();
	}

	public static class Load implements LoadMBean {
		public int getLoad() {
			return 95;
		}
	}

	private static GreenMail greenMail;

	public static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * Points the program's mail settings at a GreenMail SMTP server on this machine.
	 */
	public static GreenMail startMail() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		ApplicareProperties.set("applicare.smtp_host", "127.0.0.1");
		ApplicareProperties.set("applicare.SMTPPort", String.valueOf(mail.getSmtp().getPort()));
		ApplicareProperties.set("applicare.SMTPSSL", "false");
		ApplicareProperties.set("applicare.smtp_no_auth", "true");
		ApplicareProperties.set("applicare.smtp_from", "applicare@localhost");
		ApplicareProperties.set("applicare.sendMailTo", "ops@localhost");
		ApplicareProperties.set("applicare.alertOn", "1");
		return mail;
	}

	/**
	 * The first mail whose subject or text contains the given text, waiting up to 30 s; null if
	 * none came (other tests' mails may arrive too).
	 */
	public static MimeMessage waitForMail(GreenMail mail, String text) throws Exception {
		for (int i = 0; i < 60; i++) {
			for (MimeMessage received : mail.getReceivedMessages()) {
				if (received.getSubject().contains(text) || String.valueOf(received.getContent()).contains(text)) {
					return received;
				}
			}
			Thread.sleep(500);
		}
		return null;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		if (System.getProperty("server.name") == null) {
			System.setProperty("server.name", "agent1");
		}
		TestHome.init();
		greenMail = startMail();
	}

	@AfterClass
	public static void tearDown() {
		greenMail.stop();
	}

	@Test
	public void gaugeCrossingIsStoredAndMailed() throws Exception {
		String server = ServerRuntimeService.getApplicareServerName();
		assumeNotNull(server);
		ObjectName name = new ObjectName("com.telmezo.test:type=Load");
		ManagementFactory.getPlatformMBeanServer().registerMBean(new Load(), name);
		AlertsController servlet = new AlertsController();
		String attributes = new String(FakeHttp.call(servlet, "q", "getAttributes", "name", name.toString()));
		assertTrue(attributes, attributes.contains("name=\"Load\"") && attributes.contains("value=\"95\""));
		// saving starts the monitors
		FakeHttp.call(servlet, "q", "saveAlerts", "name", name.toString(), "type", "Load", "attr_0", "Load", "lower_0", "10", "upper_0", "50");
		assertTrue(new String(FakeHttp.call(servlet, "q", "getSavedAlertConfigs")).contains("upper=\"50\""));

		List<Alert> alerts = null;
		try {
			RecentAlertsDaoImpl dao = new RecentAlertsDaoImpl();
			// the monitor polls every 10 s
			for (int i = 0; i < 30; i++) {
				alerts = dao.getUnNotifiedAlerts();
				if (!alerts.isEmpty()) {
					break;
				}
				Thread.sleep(1000);
			}
		} finally {
			FakeHttp.call(servlet, "q", "deleteAlert", "type", "Load", "name", name.toString(), "attribute", "Load");
		}
		assertTrue(new AlertConfigDaoImpl().getAllAlertConfigs().isEmpty());
		assertEquals(1, alerts.size());
		assertEquals("Load", alerts.get(0).getAttribute());
		// the threshold crossed
		assertEquals("50", alerts.get(0).getTriggeredVal());

		new NotificationJob().execute(null);
		MimeMessage mail = waitForMail(greenMail, "Observed Attribute: Load");
		assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
		assertTrue(mail.getSubject().contains("Applicare Alert"));
		assertFalse(new RecentAlertsDaoImpl().getUnNotifiedAlerts().size() > 0);
	}

	@Test
	public void anAlertStoredAfterTheReadStaysUnnotified() {
		RecentAlertsDaoImpl dao = new RecentAlertsDaoImpl();
		List<Alert> read = dao.getUnNotifiedAlerts();
		dao.insert("Load", "com.telmezo.test:type=Later", "Later", "agent1", "60", System.currentTimeMillis());
		dao.updateNotified(read);
		List<Alert> left = dao.getUnNotifiedAlerts();
		dao.updateNotified(left);
		boolean later = false;
		for (Alert alert : left) {
			later |= "Later".equals(alert.getAttribute());
		}
		assertTrue(later);
	}
}
