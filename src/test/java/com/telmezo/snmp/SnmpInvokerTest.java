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
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpInvokerTest {

	private static Snmp agent;
	private static int port;
	private static final TreeMap<OID, Variable> MIB = new TreeMap<OID, Variable>();

	@BeforeClass
	public static void startAgent() throws Exception {
		MIB.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("test agent"));
		MIB.put(new OID("1.3.6.1.2.1.1.3.0"), new TimeTicks(4200));
		MIB.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("host1"));
		MIB.put(new OID("1.3.6.1.2.1.2.1.0"), new OctetString("outside"));
		SecurityProtocols.getInstance().addDefaultProtocols();
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		agent = new Snmp(transport);
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(new OctetString("applicare"), new UsmUser(new OctetString("applicare"), AuthSHA.ID,
				new OctetString("authpass123"), PrivAES128.ID, new OctetString("privpass123")));
		agent.getMessageDispatcher().removeMessageProcessingModel(agent.getMessageProcessingModel(MPv3.ID));
		agent.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
		agent.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) {
				PDU request = e.getPDU();
				if (request == null || (e.getSecurityModel() != 3 && !"public".equals(new String(e.getSecurityName())))) {
					return;
				}
				PDU response = (PDU) request.clone();
				response.setType(PDU.RESPONSE);
				for (VariableBinding vb : response.getVariableBindings()) {
					if (request.getType() == PDU.GETNEXT) {
						OID next = MIB.higherKey(vb.getOid());
						if (next == null) {
							vb.setVariable(Null.endOfMibView);
						} else {
							vb.setOid(next);
							vb.setVariable(MIB.get(next));
						}
					} else {
						Variable v = MIB.get(vb.getOid());
						vb.setVariable(v == null ? Null.noSuchObject : v);
					}
				}
				try {
					e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
							e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
							e.getStateReference(), new StatusInformation());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				e.setProcessed(true);
			}
		});
		agent.listen();
		port = transport.getListenAddress().getPort();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.close();
	}

	private static Device.Builder device() {
		return Device.newBuilder().setName("dev").setCategory("Server").setIp("127.0.0.1").setPort(port)
				.setMibOrganization("Local").setMibName("Host");
	}

	@Test
	public void getsAndWalksOverV2c() {
		SnmpInvoker invoker = SnmpInvokerFactory.createSnmpInvokerToTest(device().setSnmpVersion("2c").setCommunity("public").build());
		invoker.get("1.3.6.1.2.1.1.1.0");
		assertEquals(1, invoker.getValues().size());
		assertEquals("test agent", invoker.getValues().get(0).value_str);

		invoker.walk("1.3.6.1.2.1.1");
		List<SnmpOidValuePair> values = invoker.getValues();
		assertEquals(3, values.size());
		assertEquals("1.3.6.1.2.1.1.3.0", values.get(1).oid);
		assertEquals("host1", values.get(2).value_str);
	}

	@Test
	public void getsOverV3WithAuthenticationAndPrivacy() {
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
		invoker.get("1.3.6.1.2.1.1.9.0");
		assertTrue(invoker.getValues().isEmpty());
	}
}
