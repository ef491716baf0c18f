/*
 * Reads values from one SNMP device over snmp4j: get(oid) asks for one OID, walk(oid) reads the
 * whole subtree below an OID with GETNEXT requests, and getValues() returns the OID/value pairs
 * of the last call (empty when the device did not answer). SNMP v2c uses the device's community;
 * v3 uses its user name with MD5 or SHA authentication and, when a privacy password is set, DES,
 * 3DES or AES 128/192/256 encryption. Each call opens its own session and closes it afterwards,
 * so one invoker holds only the results of its own last call.
 */
package com.telmezo.snmp;

import com.telmezo.snmp.dw.ISnmpLib;
import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.dw.SnmpResponseHandler;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

public class SnmpInvoker implements ISnmpLib {

	private static final int TIMEOUT = 3000;
	private static final int RETRIES = 1;

	static {
		SecurityProtocols.getInstance().addDefaultProtocols();
		SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());
	}

	private Device device;
	private String host;
	private int port;
	private SnmpResponseHandler handler = new SnmpResponseHandler();

	public SnmpInvoker(Device device) {
		this.device = device;
		this.host = device.getIp();
		this.port = device.getPort() > 0 ? device.getPort() : 161;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Results of the last get or walk.
	 */
	public List<SnmpOidValuePair> getValues() {
		return handler.results;
	}

	/**
	 * Reads one OID (GET); a device error or timeout leaves no value.
	 */
	public void get(String oid) {
		handler = new SnmpResponseHandler();
		Snmp snmp = null;
		long start = System.currentTimeMillis();
		int responses = 0;
		try {
			snmp = open();
			Target target = createTarget();
			PDU pdu = createPDU(target);
			pdu.setType(PDU.GET);
			pdu.add(new VariableBinding(new OID(oid.trim())));
			ResponseEvent event = snmp.send(pdu, target);
			PDU response = event.getResponse();
			if (response == null) {
				Log.logMessage("SNMP GET timed out: " + host + ":" + port + " OID " + oid, Log.WARN);
			} else if (response.getErrorStatus() != PDU.noError) {
				Log.logMessage("SNMP GET error " + response.getErrorStatusText() + ": " + host + ":" + port + " OID " + oid, Log.WARN);
			} else {
				for (VariableBinding vb : response.getVariableBindings()) {
					if (!vb.isException()) {
						addValue(vb);
						responses++;
					}
				}
			}
		} catch (Exception e) {
			Log.error("SNMP GET failed: " + host + ":" + port + " OID " + oid, e);
		} finally {
			close(snmp);
		}
		handler.requestStats(1, responses, start);
	}

	/**
	 * Reads every OID below the given one (GETNEXT walk of the subtree).
	 */
	public void walk(String oid) {
		handler = new SnmpResponseHandler();
		Snmp snmp = null;
		long start = System.currentTimeMillis();
		int requests = 0;
		try {
			snmp = open();
			Target target = createTarget();
			TreeUtils treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT) {
				@Override
				public PDU createPDU(Target target) {
					PDU pdu = SnmpInvoker.this.createPDU(target);
					pdu.setType(PDU.GETNEXT);
					return pdu;
				}
			});
			List<TreeEvent> events = treeUtils.getSubtree(target, new OID(oid.trim()));
			for (TreeEvent event : events) {
				requests++;
				if (event.isError()) {
					Log.logMessage("SNMP walk error: " + host + ":" + port + " OID " + oid + " " + event.getErrorMessage(), Log.WARN);
					continue;
				}
				VariableBinding[] vbs = event.getVariableBindings();
				if (vbs != null) {
					for (VariableBinding vb : vbs) {
						addValue(vb);
					}
				}
			}
		} catch (Exception e) {
			Log.error("SNMP walk failed: " + host + ":" + port + " OID " + oid, e);
		} finally {
			close(snmp);
		}
		handler.requestStats(requests, handler.results.size(), start);
	}

	private void addValue(VariableBinding vb) {
		SnmpOidValuePair pair = new SnmpOidValuePair();
		pair.oid = vb.getOid().toString();
		pair.value_str = vb.getVariable().toString();
		handler.responseReceived(pair);
	}

	private boolean isV3() {
		return "3".equals(device.getSnmpVersion());
	}

	private boolean hasPrivacy() {
		return device.getPrivPassword() != null && device.getPrivPassword().length() > 0;
	}

	/**
	 * A session of its own (own USM for v3, so users of different devices never mix).
	 */
	private Snmp open() throws IOException {
		TransportMapping transport = new DefaultUdpTransportMapping();
		Snmp snmp = new Snmp(transport);
		if (isV3()) {
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			snmp.getMessageDispatcher().removeMessageProcessingModel(snmp.getMessageProcessingModel(MPv3.ID));
			snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
			OctetString user = new OctetString(device.getAuthUsername());
			usm.addUser(user, new UsmUser(user, getAuthProtocol(), new OctetString(device.getAuthPassword()),
					hasPrivacy() ? getPrivProtocol() : null, hasPrivacy() ? new OctetString(device.getPrivPassword()) : null));
		}
		snmp.listen();
		return snmp;
	}

	private void close(Snmp snmp) {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				Log.error("Error closing SNMP session", e);
			}
		}
	}

	private Target createTarget() {
		Target target;
		if (isV3()) {
			UserTarget userTarget = new UserTarget();
			userTarget.setSecurityName(new OctetString(device.getAuthUsername()));
			userTarget.setSecurityLevel(hasPrivacy() ? SecurityLevel.AUTH_PRIV : SecurityLevel.AUTH_NOPRIV);
			userTarget.setVersion(SnmpConstants.version3);
			target = userTarget;
		} else {
			CommunityTarget communityTarget = new CommunityTarget();
			communityTarget.setCommunity(new OctetString(device.getCommunity()));
			communityTarget.setVersion(SnmpConstants.version2c);
			target = communityTarget;
		}
		target.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
		target.setTimeout(TIMEOUT);
		target.setRetries(RETRIES);
		return target;
	}

	private PDU createPDU(Target target) {
		return target.getVersion() == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
	}

	private OID getAuthProtocol() {
		return "SHA".equalsIgnoreCase(device.getAuthProtocol()) ? AuthSHA.ID : AuthMD5.ID;
	}

	/**
	 * DES, 3DES, AES 128 (or AES), AES 192, AES 256.
	 */
	private OID getPrivProtocol() {
		String priv = device.getPrivProtocol() == null ? "" : device.getPrivProtocol().toUpperCase();
		if (priv.contains("3DES")) {
			return Priv3DES.ID;
		} else if (priv.contains("DES")) {
			return PrivDES.ID;
		} else if (priv.contains("256")) {
			return PrivAES256.ID;
		} else if (priv.contains("192")) {
			return PrivAES192.ID;
		}
		return PrivAES128.ID;
	}
}
