/*
 * The SMTP settings page (SendTestMail): test the connection and send a test mail to an SMTP
 * server run in the test (GreenMail), fail on a port where no server listens, and save settings
 * that the page then loads again.
 */
package com.telmezo.testmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.opensymphony.xwork2.Action;
import com.telmezo.TestHome;
import com.telmezo.alerts.JmxAlertsTest;
import com.telmezo.config.service.ApplicareProperties;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SendTestMailTest {

	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		greenMail = new GreenMail(new ServerSetup(JmxAlertsTest.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@AfterClass
	public static void tearDown() {
		greenMail.stop();
	}

	private static SendTestMail form(int port) {
		SendTestMail page = new SendTestMail();
		page.setHostname("127.0.0.1");
		page.setPort(port);
		page.setUserID("");
		page.setPassword("");
		page.setNoAuth(true);
		page.setSsl(false);
		page.setMailFrom("applicare@localhost");
		page.setMailTo("admin@localhost");
		return page;
	}

	@Test
	public void testsConnectionAndSendsTestMail() throws Exception {
		int port = greenMail.getSmtp().getPort();
		assertEquals(Action.SUCCESS, form(port).testConnection());
		assertEquals(Action.SUCCESS, form(port).sendTestEmail());
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertEquals("Test Mail From Applicare.", greenMail.getReceivedMessages()[0].getSubject());
		int closed = JmxAlertsTest.freePort();
		assertEquals(Action.ERROR, form(closed).sendTestEmail());
		assertEquals(Action.ERROR, form(closed).testConnection());
	}

	@Test
	public void savedSettingsAreLoadedByThePage() throws Exception {
		// the settings are the whole JVM's: put back what other tests set
		String[] keys = { "applicare.smtp_host", "applicare.smtp_auth_user", "applicare.smtp_auth_pwd", "applicare.SMTPSSL",
				"applicare.SMTPPort", "applicare.smtp_from", "applicare.sendMailTo", "applicare.smtp_no_auth" };
		Map<String, String> before = new HashMap<String, String>();
		for (String key : keys) {
			before.put(key, ApplicareProperties.get(key, null));
		}
		try {
			SendTestMail page = form(2525);
			page.setMailTo("ops@example.com");
			assertEquals(Action.SUCCESS, page.saveConfiguration());
			SendTestMail loaded = new SendTestMail();
			assertEquals(Action.SUCCESS, loaded.execute());
			assertEquals("127.0.0.1", loaded.getHostname());
			assertEquals("ops@example.com", loaded.getMailTo());
			assertEquals(2525, loaded.getPort());
		} finally {
			for (String key : keys) {
				if (before.get(key) == null) {
					ApplicareProperties.clear(key);
				} else {
					ApplicareProperties.set(key, before.get(key));
				}
			}
			ApplicareProperties.flushChanges();
		}
	}
}
