/*
 * Alert evaluation and notification: an SNMP_ALERT definition saved through
 * AlertDefinitionService is checked by AlertMonitorJob against an SNMP agent run in the test, the
 * queued alert is sent by AlertNotificationJob as a mail (GreenMail) and a v2c trap (to the same
 * test agent), and it is left out while its server is in a blackout. Digest alerts of one
 * definition go out once, and an alert whose application is in a blackout is left out beside
 * another alert of its server that is not. An auto-clear alert stays open while its condition
 * fails only now and then, and without auto clear a match streak broken by a non-match starts over.
 */
package com.telmezo.alerts.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.telmezo.TestHome;
import com.telmezo.alerts.JmxAlertsTest;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.snmp.SnmpTestAgent;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;

/**
 * The tests share one SNMP agent, one mail server and one database, and each monitor or
 * notification run handles the alerts of every test. Each test therefore uses its own server names
 * (switch1 to switch4, dgsrv, appbosrv) and looks only for its own rows.
 */
public class AlertJobsTest {

	/**
	 * One agent serves the devices' SNMP gets and also receives the traps that the notification
	 * job sends.
	 */
	private static SnmpTestAgent agent = new SnmpTestAgent();
	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		// The runtime service is started only when no earlier class in the same JVM has started
		// it.
		if (ServerRuntimeService.getInstance() == null) {
			ServerRuntimeService.init(true);
		}
		// The port the agent listens on is used both for the trap destination and for the devices
		// inserted below.
		int port = agent.start();
		greenMail = JmxAlertsTest.startMail();
		ApplicareProperties.set("applicare.snmp.server", "127.0.0.1");
		ApplicareProperties.set("applicare.snmp.port", String.valueOf(port));
		ApplicareProperties.set("applicare.snmp.protocol", "udp");
		ApplicareProperties.set("applicare.snmp.version", "V2");
		// no throttling between notification runs
		ApplicareProperties.set("applicare.alertDuration", "0");
		// switch1 and switch2 both point at the local agent, so the monitor job reads their values
		// from the test's own MIB.
		for (String name : new String[] { "switch1", "switch2" }) {
			new SnmpDeviceDaoImpl().insert(Device.newBuilder().setName(name).setCategory("Network").setIp("127.0.0.1")
					.setPort(port).setMibOrganization("Local").setMibName("Host").setSnmpVersion("2c").setCommunity("public").build());
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		agent.stop();
		greenMail.stop();
	}

	/**
	 * Builds the XML of an SNMP_ALERT definition on hrSystemProcesses, checked every interval with
	 * auto clear off; the condition and check value choose whether the value read from the agent
	 * matches.
	 */
	private static String definition(String name, String server, String condition, String checkVal) {
		return "<data name=\"" + name + "\" desc=\"Process count\" priority=\"High\" server=\"" + server
				+ "\" subsystem=\"SNMP_ALERT\" property=\"hrSystemProcesses::1.3.6.1.2.1.25.1.6.0)\" condition=\""
				+ condition + "\" checkval=\"" + checkVal + "\" interval=\"1\" disack=\"false\" disfixed=\"false\" autoclear=\"false\"/>";
	}

	/**
	 * Polls the unresolved alerts up to 50 times, 200 ms apart (about 10 seconds), and returns the
	 * first one of the server, or null, since the monitor job may queue the alert after execute
	 * returns.
	 */
	private static AlertQueue waitForAlert(String server) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (AlertQueue alert : new AlertQueueDaoImpl().getAllUnresolvedAlerts()) {
				if (server.equals(alert.getServer())) {
					return alert;
				}
			}
			Thread.sleep(200);
		}
		return null;
	}

	@Test
	public void snmpThresholdIsQueuedMailedAndTrapped() throws Exception {
		// The condition is greater than 100, and the subject must carry the value read from the
		// agent, 250 here.
		AlertDefinitionService.getInstance().save("admin", "SNMP_ALERT", definition("Processes", "switch1", "greater than", "100"));
		new AlertMonitorJob().execute(null);
		AlertQueue alert = waitForAlert("switch1");
		assertNotNull(alert);
		assertTrue(alert.getSubject(), alert.getSubject().contains("250"));

		new AlertNotificationJob().execute(null);
		MimeMessage mail = JmxAlertsTest.waitForMail(greenMail, "switch1");
		assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
		assertTrue(mail.getSubject(), mail.getSubject().contains("250"));
		// a trap for each alert the run found pending, other tests' ones too
		PDU trap = agent.nextTrap(5);
		while (trap != null && !trap.getVariable(SnmpConstants.snmpTraps).toString().contains("switch1")) {
			trap = agent.nextTrap(5);
		}
		assertNotNull(trap);
		assertTrue(trap.getVariable(SnmpConstants.snmpTraps).toString().contains("250"));
		// other tests' definitions checked by the same run may queue alerts of their own
		assertNotNull(new AlertQueueDaoImpl().getAlertById(alert.getId()).getProcessed());
	}

	/**
	 * Polls the definition's auto_clear_count for about 10 seconds and returns silently on
	 * timeout, so only the final assertion of the test reports a failure.
	 */
	private static void waitForAutoClearCount(String id, int count) throws Exception {
		for (int i = 0; i < 50 && new AlertDefinitionDaoImpl().getAlertById(id).getAuto_clear_count() != count; i++) {
			Thread.sleep(200);
		}
	}

	@Test
	public void aMatchWhileTheAlertIsOpenRestartsTheAutoClearCount() throws Exception {
		OID users = new OID("1.3.6.1.2.1.25.1.5.0");
		synchronized (agent) {
			// 250 is above the check value of 100, so the first monitor run matches and queues an
			// alert for switch3.
			agent.mib.put(users, new Gauge32(250));
		}
		new SnmpDeviceDaoImpl().insert(Device.newBuilder().setName("switch3").setCategory("Network").setIp("127.0.0.1")
				.setPort(agent.getPort()).setMibOrganization("Local").setMibName("Host").setSnmpVersion("2c").setCommunity("public").build());
		AlertDefinitionService.getInstance().save("admin", "SNMP_ALERT", "<data name=\"Users\" desc=\"User count\" priority=\"High\" server=\"switch3\""
				+ " subsystem=\"SNMP_ALERT\" property=\"hrSystemNumUsers::1.3.6.1.2.1.25.1.5.0)\" condition=\"greater than\" checkval=\"100\""
				+ " interval=\"1\" disack=\"false\" disfixed=\"false\" autoclear=\"true\" auto_clear_threshold=\"1\"/>");
		// The definition's id is looked up by user, subsystem and server so that its counters can
		// be read after each run.
		String id = new AlertDefinitionDaoImpl().getServerDef("admin", "SNMP_ALERT", "switch3").getId();
		new AlertMonitorJob().execute(null);
		AlertQueue alert = waitForAlert("switch3");
		assertNotNull(alert);
		// the check resets its counters after queueing the alert
		Thread.sleep(1000);
		// the condition fails, holds again and fails again: the alert stays open
		int[] values = { 50, 250, 50 };
		// Trace: 50 fails and the count becomes 1; 250 matches and sets it back to 0; 50 fails and
		// makes it 1 again, so the failures never run in a row and the alert is not cleared.
		int[] counts = { 1, 0, 1 };
		for (int i = 0; i < values.length; i++) {
			synchronized (agent) {
				agent.mib.put(users, new Gauge32(values[i]));
			}
			new AlertMonitorJob().execute(null);
			waitForAutoClearCount(id, counts[i]);
		}
		// A cleared value of "-" marks an alert that is still open, the same value the alert()
		// helper below gives to open alerts.
		assertEquals("-", new AlertQueueDaoImpl().getAlertById(alert.getId()).getCleared());
	}

	/**
	 * Polls successful_checks for about 10 seconds, in the same way waitForAutoClearCount does.
	 */
	private static void waitForSuccessfulChecks(String id, int count) throws Exception {
		for (int i = 0; i < 50 && new AlertDefinitionDaoImpl().getAlertById(id).getSuccessful_checks() != count; i++) {
			Thread.sleep(200);
		}
	}

	@Test
	public void aNonMatchRestartsTheMatchStreakWithoutAutoClear() throws Exception {
		OID max = new OID("1.3.6.1.2.1.25.1.7.0");
		new SnmpDeviceDaoImpl().insert(Device.newBuilder().setName("switch4").setCategory("Network").setIp("127.0.0.1")
				.setPort(agent.getPort()).setMibOrganization("Local").setMibName("Host").setSnmpVersion("2c").setCommunity("public").build());
		AlertDefinitionService.getInstance().save("admin", "SNMP_ALERT", "<data name=\"Max\" desc=\"Max processes\" priority=\"High\" server=\"switch4\""
				+ " subsystem=\"SNMP_ALERT\" property=\"hrSystemMaxProcesses::1.3.6.1.2.1.25.1.7.0)\" condition=\"greater than\" checkval=\"100\""
				+ " interval=\"1\" disack=\"false\" disfixed=\"false\" autoclear=\"false\" successful_checks_threshold=\"1\"/>");
		String id = new AlertDefinitionDaoImpl().getServerDef("admin", "SNMP_ALERT", "switch4").getId();
		// the condition holds, fails and holds again: no two matches in a row, so no alert
		int[] values = { 250, 50, 250 };
		// Trace: 250 matches and the streak is 1; 50 fails and sets it back to 0; 250 makes it 1
		// again, so with a threshold of 1 the streak never passes it and no alert is queued.
		int[] counts = { 1, 0, 1 };
		for (int i = 0; i < values.length; i++) {
			synchronized (agent) {
				agent.mib.put(max, new Gauge32(values[i]));
			}
			new AlertMonitorJob().execute(null);
			waitForSuccessfulChecks(id, counts[i]);
		}
		// a run that raises an alert may still be queueing it
		Thread.sleep(1000);
		// No unresolved alert may belong to switch4.
		for (AlertQueue alert : new AlertQueueDaoImpl().getAllUnresolvedAlerts()) {
			assertFalse(alert.getSubject(), "switch4".equals(alert.getServer()));
		}
	}

	@Test
	public void serverInBlackoutIsNotNotified() throws Exception {
		// A Once blackout of switch2 running from one hour before now to one hour after.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		BlackoutDefinition blackout = new BlackoutDefinition();
		blackout.setDescription("maintenance");
		blackout.setFrequency("Once");
		blackout.setStart_date(format.format(new Date(System.currentTimeMillis() - 3600000)));
		blackout.setEnd_date(format.format(new Date(System.currentTimeMillis() + 3600000)));
		blackout.setServers("switch2");
		blackout.setApps("Application name...");
		blackout.setSelectedAlert("Select Alert");
		new BlackoutDefinitionDaoImpl().insert(blackout);

		// The condition is less than 1000, so the value read from the agent matches. The blackout
		// does not stop the alert from being queued or marked processed; it only keeps the mail
		// from being sent.
		AlertDefinitionService.getInstance().save("admin", "SNMP_ALERT", definition("Processes2", "switch2", "less than", "1000"));
		new AlertMonitorJob().execute(null);
		AlertQueue alert = waitForAlert("switch2");
		assertNotNull(alert);
		new AlertNotificationJob().execute(null);
		assertNotNull(new AlertQueueDaoImpl().getAlertById(alert.getId()).getProcessed());
		// Waits two seconds so that a mail, had one been sent, would have arrived before the inbox
		// is checked.
		Thread.sleep(2000);
		for (MimeMessage mail : greenMail.getReceivedMessages()) {
			assertFalse(mail.getSubject(), mail.getSubject().contains("switch2"));
		}
	}

	/**
	 * Builds an unsaved open alert with the digest flag set, for the static filtering methods of
	 * AlertNotificationJob.
	 */
	private static AlertQueue alert(String id, String definitionId, String server, String subsystem) {
		AlertQueue alert = new AlertQueue();
		alert.setId(id);
		alert.setDefinitionId(definitionId);
		alert.setServer(server);
		alert.setSubsystem(subsystem);
		alert.setSubject("Applicare Intellicheck Alert: " + id);
		alert.setMessage("message of " + id);
		alert.setCleared("-");
		alert.setCreated(new Date());
		alert.setGeneratedTime(new Date());
		alert.setDigest(true);
		return alert;
	}

	@Test
	public void digestAlertsOfOneDefinitionAreSentOnce() {
		// d1 and d2 share the definition digestdef, while d3 has none; the digest run returns two
		// alerts, one for d1 and d2 together and d3 on its own in second place.
		List<AlertQueue> alerts = new ArrayList<AlertQueue>(Arrays.asList(alert("d1", "digestdef", "dgsrv", "INTELLICHECK_ALERT"),
				alert("d2", "digestdef", "dgsrv", "INTELLICHECK_ALERT"), alert("d3", null, "dgsrv", "INTELLICHECK_ALERT")));
		List<AlertQueue> sent = AlertNotificationJob.processAlertsForDigest(alerts, new HashMap<String, ServerInfo>());
		assertEquals(2, sent.size());
		assertEquals("message of d3", sent.get(1).getMessage());
	}

	@Test
	public void alertOfAnAppInBlackoutIsLeftOutBesideAnotherAlertOfItsServer() {
		ServerAvailabilityConfigDaoImpl config = new ServerAvailabilityConfigDaoImpl();
		// Registers server appbosrv with application boapp, which the app blackout below names
		// without choosing a server.
		String configId = config.insertConfig(null, "appbosrv", "127.0.0.1", 9, false, 1, "boapp", null);
		BlackoutDefinition blackout = new BlackoutDefinition();
		blackout.setDescription("app maintenance");
		blackout.setFrequency("Once");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		blackout.setStart_date(format.format(new Date(System.currentTimeMillis() - 3600000)));
		blackout.setEnd_date(format.format(new Date(System.currentTimeMillis() + 3600000)));
		blackout.setServers("Select Server");
		blackout.setApps("boapp");
		blackout.setSelectedAlert("Select Alert");
		BlackoutDefinitionDaoImpl dao = new BlackoutDefinitionDaoImpl();
		dao.insert(blackout);
		List<AlertQueue> alerts = new ArrayList<AlertQueue>(Arrays.asList(alert("b1", "bodef1", "appbosrv", "SERVER_AVAILABILITY_ALERT"),
				alert("b2", "bodef2", "appbosrv", "PLATFORM_ALERT")));
		// The server's availability alert b1 is left out, while its PLATFORM_ALERT b2 is kept. The
		// finally block removes the config and the blackout so later notification runs are not
		// filtered by them.
		try {
			List<AlertQueue> kept = AlertNotificationJob.getAlertsNotInBlackOut(alerts);
			assertEquals(1, kept.size());
			assertEquals("b2", kept.get(0).getId());
		} finally {
			config.deleteConfig(configId);
			for (BlackoutDefinition saved : dao.getAll()) {
				if ("app maintenance".equals(saved.getDescription())) {
					dao.delete(saved.getId());
				}
			}
		}
	}
}
