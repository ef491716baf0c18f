/*
 * SNMP trap forwarding of an alert (SnmpTrapAlert.processAlert) to a trap receiver run in the
 * test: a v2c trap that starts with sysUpTime.0 and snmpTrapOID.0, a v1 trap, no trap while
 * applicare.alertOn is off, and the test trap of the trap settings page (SnmpTrapAction).
 */
package com.telmezo.alerts.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.opensymphony.xwork2.Action;
import com.telmezo.snmp.SnmpTestAgent;
import com.telmezo.snmp.alerts.web.SnmpTrapAction;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.TimeTicks;

/**
 * The tests share one receiver and the global ApplicareProperties, and may run in any order, so
 * each one sets applicare.alertOn and the SNMP version it needs itself.
 */
public class SnmpTrapAlertTest {

	private static SnmpTestAgent receiver = new SnmpTestAgent();

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		ApplicareProperties.set("applicare.snmp.server", "127.0.0.1");
		// start returns the receiver's port, which becomes the trap destination.
		ApplicareProperties.set("applicare.snmp.port", String.valueOf(receiver.start()));
		ApplicareProperties.set("applicare.snmp.protocol", "udp");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		receiver.stop();
		// One test switches alerts off, and the properties outlive this class, so they are
		// switched back on here.
		ApplicareProperties.set("applicare.alertOn", "1");
	}

	private static AlertQueue alert() {
		AlertQueue alert = new AlertQueue();
		alert.setServer("srv1");
		alert.setSubsystem("PLATFORM_ALERT");
		alert.setPriority("High");
		// The text before ~sub and the text after it both reach the trap: the v1 test expects the
		// payload to start with "CPU above 90", and the v2c test expects "CPU usage is 95" inside
		// it.
		alert.setMessageWithSubject("CPU above 90~subCPU usage is 95");
		alert.setCreated(new Date());
		alert.setGeneratedTime(new Date());
		return alert;
	}

	@Test
	public void sendsV2cTrapWithTrapOid() throws Exception {
		ApplicareProperties.set("applicare.alertOn", "1");
		ApplicareProperties.set("applicare.snmp.version", "V2");
		new SnmpTrapAlert().processAlert(alert());
		PDU trap = receiver.nextTrap(5);
		assertNotNull(trap);
		assertEquals(PDU.TRAP, trap.getType());
		// A v2c trap must begin with sysUpTime.0 as TimeTicks, followed by snmpTrapOID.0.
		assertEquals(SnmpConstants.sysUpTime, trap.get(0).getOid());
		assertTrue(trap.get(0).getVariable() instanceof TimeTicks);
		assertEquals(SnmpConstants.snmpTrapOID, trap.get(1).getOid());
		assertTrue(trap.getVariable(SnmpConstants.snmpTraps).toString().contains("CPU usage is 95"));
	}

	@Test
	public void sendsV1TrapAndNothingWhenAlertsAreOff() throws Exception {
		ApplicareProperties.set("applicare.alertOn", "1");
		ApplicareProperties.set("applicare.snmp.version", "V1");
		new SnmpTrapAlert().processAlert(alert());
		PDU trap = receiver.nextTrap(5);
		assertNotNull(trap);
		assertEquals(PDU.V1TRAP, trap.getType());
		assertTrue(trap.getVariable(SnmpConstants.snmpTraps).toString().startsWith("CPU above 90"));

		ApplicareProperties.set("applicare.alertOn", "0");
		new SnmpTrapAlert().processAlert(alert());
		// With alerts off, processAlert sends nothing, so nextTrap gives null after its wait.
		assertNull(receiver.nextTrap(1));
	}

	@Test
	public void trapSettingsPageSendsTestTrap() throws Exception {
		ApplicareProperties.set("applicare.alertOn", "1");
		// saveConfiguration stores the page's fields in ApplicareProperties, as the version check
		// shows, and sendTestTrapMessage then sends to those settings, here the receiver.
		SnmpTrapAction page = new SnmpTrapAction();
		page.setProtocol("udp");
		page.setIpAddress("127.0.0.1");
		page.setPort(String.valueOf(receiver.getPort()));
		page.setVersion("V2");
		assertEquals(Action.SUCCESS, page.saveConfiguration());
		assertEquals("V2", ApplicareProperties.get("applicare.snmp.version"));
		assertEquals(Action.SUCCESS, page.sendTestTrapMessage());
		PDU trap = receiver.nextTrap(5);
		assertNotNull(trap);
		assertTrue(trap.getVariable(SnmpConstants.snmpTraps).toString().contains("SNMP test message"));
	}
}
