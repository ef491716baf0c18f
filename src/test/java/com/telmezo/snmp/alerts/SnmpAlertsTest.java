/*
 * SNMP threshold alerts: a saved gauge threshold on a device (an SNMP agent run in the test) is
 * polled by SnmpAlertJob, the crossing is stored in snmp_alert once per band change, and the
 * notification job that SnmpAlertManager schedules mails it ("Applicare SNMP Alert") through an
 * SMTP server run in the test. Also a counter threshold with its offset steps.
 */
package com.telmezo.snmp.alerts;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.telmezo.TestHome;
import com.telmezo.alerts.JmxAlertsTest;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.snmp.SnmpTestAgent;
import com.telmezo.snmp.dao.SnmpAlertConfigDaoImpl;
import com.telmezo.snmp.dao.SnmpAlertDaoImpl;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.snmp.proto.SnmpAlertProto.TriggerType;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;

public class SnmpAlertsTest {

	private static SnmpTestAgent agent = new SnmpTestAgent();
	private static GreenMail greenMail;
	private static Device device;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		int port = agent.start();
		greenMail = JmxAlertsTest.startMail();
		// notification jobs 5 s after each alert
		ApplicareProperties.set("applicare.alertDuration", "0");
		SnmpDeviceDaoImpl deviceDao = new SnmpDeviceDaoImpl();
		deviceDao.insert(Device.newBuilder().setName("router1").setCategory("Network").setIp("127.0.0.1").setPort(port)
				.setMibOrganization("Local").setMibName("Host").setSnmpVersion("2c").setCommunity("public").build());
		device = deviceDao.getDevice("router1");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		agent.stop();
		greenMail.stop();
	}

	/** The alerts of this test's gauge since start (other tests' monitors may alert too). */
	private static List<SnmpAlert> processAlerts(long start) {
		List<SnmpAlert> alerts = new ArrayList<SnmpAlert>();
		for (SnmpAlert alert : new SnmpAlertDaoImpl().getAlerts(start)) {
			if ("router1".equals(alert.getDeviceName()) && "hrSystemProcesses".equals(alert.getObjectName())) {
				alerts.add(alert);
			}
		}
		return alerts;
	}

	@Test
	public void gaugeCrossingIsStoredOnceAndMailed() throws Exception {
		SnmpAlertConfigDaoImpl configDao = new SnmpAlertConfigDaoImpl();
		configDao.insert(device.getRl(), "gauge", "1.3.6.1.2.1.25.1.6.0", "hrSystemProcesses", "10", "100");
		SnmpAlertManager.getInstance().startUp();
		// as the SNMP servlet does when the manager already runs
		SnmpAlertManager.getInstance().getMonitors().add(Monitor.getMonitor(device, configDao.getAlertConfig(device.getRl(), "1.3.6.1.2.1.25.1.6.0")));
		long start = System.currentTimeMillis();
		new SnmpAlertJob().execute(null);
		new SnmpAlertJob().execute(null);

		List<SnmpAlert> alerts = processAlerts(start);
		assertEquals(1, alerts.size());
		assertEquals(TriggerType.HIGH, alerts.get(0).getTriggerType());
		assertEquals("250", alerts.get(0).getTriggerValue());

		MimeMessage mail = JmxAlertsTest.waitForMail(greenMail, "hrSystemProcesses");
		assertEquals("Applicare SNMP Alert", mail.getSubject());

		// back in the band and below the lower bound: one LOW alert
		agent.mib.put(new OID("1.3.6.1.2.1.25.1.6.0"), new Gauge32(5));
		new SnmpAlertJob().execute(null);
		alerts = processAlerts(start);
		assertEquals(2, alerts.size());
	}

	@Test
	public void counterAlertsAtThresholdThenEveryOffset() throws Exception {
		OID oid = new OID("1.3.6.1.2.1.2.2.1.10.1");
		agent.mib.put(oid, new Counter32(100));
		SnmpAlertConfig config = SnmpAlertConfig.newBuilder().setRl(1).setDeviceRl(device.getRl()).setType("counter")
				.setOid(oid.toString()).setObjectName("ifInOctets").setLower("150").setUpper("50").setActive(1).build();
		Monitor monitor = Monitor.getMonitor(device, config);
		long start = System.currentTimeMillis();
		monitor.checkValue();
		agent.mib.put(oid, new Counter32(160));
		monitor.checkValue();
		agent.mib.put(oid, new Counter32(190));
		monitor.checkValue();
		agent.mib.put(oid, new Counter32(215));
		monitor.checkValue();
		int offsets = 0;
		for (SnmpAlert alert : new SnmpAlertDaoImpl().getAlerts(start)) {
			if ("ifInOctets".equals(alert.getObjectName())) {
				assertEquals(TriggerType.OFFSET, alert.getTriggerType());
				offsets++;
			}
		}
		assertEquals(2, offsets);
	}
}
