/*
 * An SNMP agent and trap receiver for the tests, run with snmp4j on a free UDP port of
 * 127.0.0.1: it answers GET and GETNEXT from a fixed OID table for community "public" (v2c) and
 * for user "applicare" (v3, SHA "authpass123", AES "privpass123"), and keeps every trap it gets.
 */
package com.telmezo.snmp;

import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTestAgent implements CommandResponder {

	/**
	 * Kept sorted by OID so that higherKey gives the next OID for GETNEXT. The map is public, so
	 * tests can change values while the agent runs.
	 */
	public final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	public final LinkedBlockingQueue<PDU> traps = new LinkedBlockingQueue<PDU>();
	private Snmp snmp;
	private int port;

	/**
	 * In OID order the table is 1.3.6.1.2.1.1.1.0, 1.3.6.1.2.1.1.3.0, 1.3.6.1.2.1.1.5.0, then
	 * 1.3.6.1.2.1.25.1.6.0.
	 */
	public SnmpTestAgent() {
		mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("test agent"));
		mib.put(new OID("1.3.6.1.2.1.1.3.0"), new TimeTicks(4200));
		mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("host1"));
		mib.put(new OID("1.3.6.1.2.1.25.1.6.0"), new Gauge32(250));
	}

	public int start() throws Exception {
		// Registers the default authentication and privacy protocols, SHA and AES among them,
		// which the USM user below refers to.
		SecurityProtocols.getInstance().addDefaultProtocols();
		// Port 0 lets the system choose a free port. The real port can only be read after
		// listen(), at 407.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		snmp = new Snmp(transport);
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(new OctetString("applicare"), new UsmUser(new OctetString("applicare"), AuthSHA.ID,
				new OctetString("authpass123"), PrivAES128.ID, new OctetString("privpass123")));
		// Replaces the Snmp instance's v3 model with one bound to this USM, so incoming v3
		// messages are checked against the user added above.
		snmp.getMessageDispatcher().removeMessageProcessingModel(snmp.getMessageProcessingModel(MPv3.ID));
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
		snmp.addCommandResponder(this);
		snmp.listen();
		port = transport.getListenAddress().getPort();
		return port;
	}

	public int getPort() {
		return port;
	}

	public void stop() throws Exception {
		snmp.close();
	}

	/**
	 * Waits up to the given number of seconds and returns null if no trap arrives in that time.
	 */
	public PDU nextTrap(long seconds) throws InterruptedException {
		return traps.poll(seconds, TimeUnit.SECONDS);
	}

	/**
	 * Synchronized, so requests are answered one at a time.
	 */
	public synchronized void processPdu(CommandResponderEvent e) {
		PDU request = e.getPDU();
		if (request == null) {
			return;
		}
		// Traps are stored for nextTrap and never answered.
		if (request.getType() == PDU.TRAP || request.getType() == PDU.V1TRAP) {
			traps.add(request);
			e.setProcessed(true);
			return;
		}
		// Security model 3 is USM, which has already checked v3 users. For other models the
		// security name is the community, and any community except "public" gets no reply at all.
		if (e.getSecurityModel() != 3 && !"public".equals(new String(e.getSecurityName()))) {
			return;
		}
		// Cloning keeps the request ID and the bindings, so the client can match the response to
		// its request.
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		for (VariableBinding vb : response.getVariableBindings()) {
			// GETNEXT takes the first OID strictly above the requested one: from 1.3.6.1.2.1.1 it
			// gives 1.3.6.1.2.1.1.1.0, and after 1.3.6.1.2.1.25.1.6.0 it gives endOfMibView. Every
			// other request type is treated as an exact lookup.
			if (request.getType() == PDU.GETNEXT) {
				OID next = mib.higherKey(vb.getOid());
				if (next == null) {
					vb.setVariable(Null.endOfMibView);
				} else {
					vb.setOid(next);
					vb.setVariable(mib.get(next));
				}
			} else {
				Variable v = mib.get(vb.getOid());
				vb.setVariable(v == null ? Null.noSuchObject : v);
			}
		}
		try {
			e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
					e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
					e.getStateReference(), new StatusInformation());
		} catch (Exception ex) {
			// A failed reply is only printed, and the event is still marked as processed.
			ex.printStackTrace();
		}
		e.setProcessed(true);
	}
}
