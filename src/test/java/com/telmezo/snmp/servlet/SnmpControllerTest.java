/*
 * The SNMP servlet (SnmpController): add a device, walk its OIDs (an SNMP agent run in the test),
 * keep an alert threshold on it and switch it off and on, the MIB browser tree built from the
 * home's mibs/, and the folder listing for MIB files, kept inside the home.
 */
package com.telmezo.snmp.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.snmp.SnmpTestAgent;
import com.telmezo.snmp.alerts.SnmpAlertManager;
import com.telmezo.snmp.proto.FileProto.FileList;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.utils.MySQLUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpControllerTest {

	private static SnmpTestAgent agent = new SnmpTestAgent();
	/**
	 * One servlet instance serves all tests, and devices added by one test stay visible to the
	 * others. The tests therefore use different device names: edge1 and edge3.
	 */
	private static SnmpController servlet;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		agent.start();
		// The alert manager is started once, before any request is sent.
		SnmpAlertManager.getInstance().startUp();
		servlet = new SnmpController();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		agent.stop();
	}

	/**
	 * Parameters are given as alternating name and value strings, and the raw response bytes are
	 * returned.
	 */
	private static byte[] call(String... params) throws Exception {
		return FakeHttp.call(servlet, params);
	}

	@Test
	public void addsDeviceWalksItAndKeepsAnAlert() throws Exception {
		// For version 2c the security level is sent empty. The port is the one the test agent is
		// listening on.
		call("q", "addDevice", "category", "Network", "name", "edge1", "ip", "127.0.0.1", "port", String.valueOf(agent.getPort()),
				"mibOrganization", "Local", "mibName", "Host", "snmpVersion", "2c", "securityLevel", "", "community", "public");
		assertTrue(new String(call("q", "devicesXml")).contains("name=\"edge1\""));

		// The walk of 1.3.6.1.2.1.1 must report sysName's instance, 1.3.6.1.2.1.1.5.0, with the
		// agent's value "host1".
		String xml = new String(call("q", "oidValuesXml", "deviceName", "edge1", "oid", "1.3.6.1.2.1.1"));
		assertTrue(xml, xml.contains("oid=\"1.3.6.1.2.1.1.5.0\"") && xml.contains("value=\"host1\""));

		call("q", "setAlert", "deviceName", "edge1", "type", "gauge", "oid", "1.3.6.1.2.1.25.1.6.0", "objectName", "hrSystemProcesses",
				"lower", "1", "upper", "500", "desc", "Processes");
		// getAlert answers with a serialized SnmpAlertConfig message, not with XML.
		SnmpAlertConfig config = SnmpAlertConfig.parseFrom(call("q", "getAlert", "deviceName", "edge1", "oid", "1.3.6.1.2.1.25.1.6.0"));
		assertEquals("gauge", config.getType());
		assertEquals("500", config.getUpper());

		// Switching the alert off returns the text "OK", and the stored config then reads back as
		// inactive (0).
		assertEquals("OK", new String(call("q", "updateAlertConfigStatus", "deviceName", "edge1", "oid", "1.3.6.1.2.1.25.1.6.0", "active", "0")));
		assertEquals(0, SnmpAlertConfig.parseFrom(call("q", "getAlert", "deviceName", "edge1", "oid", "1.3.6.1.2.1.25.1.6.0")).getActive());
	}

	@Test
	public void listsDevicesWhenAStoredPasswordCannotBeDecrypted() throws Exception {
		// The password is written straight into the table, without the app's encryption, so it
		// cannot be decrypted when read. The listing must still include the device.
		new MySQLUtils().runExecuteUpdate("insert into snmp_device (name, port, snmp_version, auth_username, auth_password) values (?, ?, ?, ?, ?)",
				Arrays.asList("edge3", 161, "3", "ops", "not encrypted"));
		assertTrue(new String(call("q", "devicesXml")).contains("name=\"edge3\""));
	}

	@Test
	public void mibTreeOfAnOrganizationMib() throws Exception {
		// The org and name parameters select the MIB under mibs/organizations. Each tree node
		// carries its label, OID and syntax type.
		String tree = new String(call("q", "mibTree", "org", "Local", "name", "Host"));
		assertTrue(tree, tree.contains("<node label=\"sysName\" oid=\"1.3.6.1.2.1.1.5\" type=\"OCTET STRING(SIZE(0..255))\" />"));
	}

	@Test
	public void folderListingStaysInsideTheHome() throws Exception {
		// Listing the home's mibs folder shows its "standard" subfolder. The temporary folder lies
		// outside the home, so it lists no files even though it holds a .mib file.
		assertTrue(FileList.parseFrom(call("q", "dirList", "dir", System.getProperty("telmezo_home") + "/mibs")).toString().contains("standard"));
		File outside = Files.createTempDirectory("mibs").toFile();
		new File(outside, "other.mib").createNewFile();
		assertEquals(0, FileList.parseFrom(call("q", "dirList", "dir", outside.getPath())).getFileCount());
	}
}
