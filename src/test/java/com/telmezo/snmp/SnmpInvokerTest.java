/*
 * SNMP reads through SnmpInvokerFactory/SnmpInvoker against an SNMP agent run in the test with
 * snmp4j: GET and walk over v2c, GET over v3 with SHA authentication and AES privacy, and a GET
 * of an OID the agent does not have.
 */
package com.telmezo.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.proto.DeviceProto.Device;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpInvokerTest {

	/**
	 * One agent serves all tests. Its port is picked by the system when it starts, and every
	 * device built by device() points at that port.
	 */
	private static SnmpTestAgent agent = new SnmpTestAgent();
	private static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		port = agent.start();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.stop();
	}

	/**
	 * The common device fields; each test adds the SNMP version and credentials, then builds.
	 */
	private static Device.Builder device() {
		return Device.newBuilder().setName("dev").setCategory("Server").setIp("127.0.0.1").setPort(port)
				.setMibOrganization("Local").setMibName("Host");
	}

	@Test
	public void getsAndWalksOverV2c() {
		// The agent's table maps this OID to the string "test agent", which the single value must
		// carry.
		SnmpInvoker invoker = SnmpInvokerFactory.createSnmpInvokerToTest(device().setSnmpVersion("2c").setCommunity("public").build());
		invoker.get("1.3.6.1.2.1.1.1.0");
		assertEquals(1, invoker.getValues().size());
		assertEquals("test agent", invoker.getValues().get(0).value_str);

		// Under 1.3.6.1.2.1.1 the agent's table has .1.0, .3.0 and .5.0, and the next entry,
		// 1.3.6.1.2.1.25.1.6.0, is outside the subtree, so the walk stops at three values in OID
		// order. The list holds 3 values and not 4, so the walk replaces the earlier GET result
		// instead of adding to it.
		invoker.walk("1.3.6.1.2.1.1");
		List<SnmpOidValuePair> values = invoker.getValues();
		assertEquals(3, values.size());
		assertEquals("1.3.6.1.2.1.1.3.0", values.get(1).oid);
		assertEquals("host1", values.get(2).value_str);
	}

	@Test
	public void getsOverV3WithAuthenticationAndPrivacy() {
		// The user name, passwords and protocols match the v3 user that the agent registers, so
		// the request passes authentication and privacy.
		SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(device().setSnmpVersion("3").setAuthUsername("applicare")
				.setAuthPassword("authpass123").setAuthProtocol("SHA").setPrivProtocol("AES 128")
				.setPrivPassword("privpass123").build());
		invoker.get("1.3.6.1.2.1.1.5.0");
		assertEquals(1, invoker.getValues().size());
		assertEquals("host1", invoker.getValues().get(0).value_str);
	}

	@Test
	public void unknownOidGivesNoValue() {
		SnmpInvoker invoker = SnmpInvokerFactory.createSnmpInvokerToTest(device().setSnmpVersion("2c").setCommunity("public").build());
		// The agent answers with noSuchObject for an OID it lacks, and the invoker is expected to
		// keep no value for that answer.
		invoker.get("1.3.6.1.2.1.1.9.0");
		assertTrue(invoker.getValues().isEmpty());
	}
}
