/*
 * Forwards an alert as an SNMP trap to a receiver set in application properties. processAlert
 * checks the applicare.alertOn switch and substitutes fallbacks for a missing server, subsystem or
 * priority. It builds the message text with AlertMessageFormatter and picks the v1 or v2c sender
 * from applicare.snmp.version. Both senders open a UDP or TCP transport, build a community target
 * and a trap PDU carrying the message, and send it asynchronously with a listener that logs
 * failures. Exceptions from either sender are caught and logged in processAlert, so callers never
 * see them.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTrapAlert implements AlertAction {

	private static final String FALLBACK_SERVERNAME = "unknown";

	private static final String FALLBACK_SUBSYSTEM = "";

	/**
	 * The fallbacks replace only null values; an empty server or priority string is passed through
	 * unchanged.
	 */
	private static final String FALLBACK_PRIORITY = "5";

	/**
	 * The version property is compared case-sensitively with these values; any other value,
	 * including null, sends nothing and logs nothing.
	 */
	private String SNMP_VERSION_ONE = "V1";

	private String SNMP_VERSION_TWO = "V2";

	
	public void processAlert(final AlertQueue alert) {
		final String METHOD = "SnmpTrapAlert:processAlert ";
		Log.debug(METHOD+" Start ");
		
		String alertOn = ApplicareProperties.get("applicare.alertOn");
		// Only the value 1 (case-insensitive) enables sending; a missing property counts as off
		// and is logged at info level.
		if( alertOn != null && alertOn.equalsIgnoreCase("1")){
			try {
				// Build the request for each alert
				String server = alert.getServer() != null ? alert.getServer() : FALLBACK_SERVERNAME;
				String subsystem = alert.getSubsystem() != null ? alert.getSubsystem() : FALLBACK_SUBSYSTEM;
				String priority = alert.getPriority() != null ? alert.getPriority() : FALLBACK_PRIORITY;
				// The trap payload is subject and body joined by a newline; server, subsystem and
				// priority appear only in log lines.
				String message = AlertMessageFormatter.getSubject(alert) + "\n" + AlertMessageFormatter.getMessage(alert);
				Log.debug("Preparing snmp forward of " + server + "|" + subsystem + "|" + priority + "|" + message);
				
				
				// Destination server
				String serverAddress = ApplicareProperties.get("applicare.snmp.server");
				// Snmp protocol (udp|tcp)
				String protocol = ApplicareProperties.get("applicare.snmp.protocol");
				// Destination port of the snmp receiver
				String port = ApplicareProperties.get("applicare.snmp.port");
				// Number of retries if a request fails
				Integer retries = 3;
				// Timeout for each retry in milliseconds
				Long timeout = 1500l;
				// Version of snmp (V1|V2)
				String version = ApplicareProperties.get("applicare.snmp.version");
				
				Log.debug(METHOD+"Using target address of " + serverAddress);
				if(StringUtils.equals(SNMP_VERSION_ONE, version)){
					
					// Performing snmp request send for snmpv1
					snmpVersionOneSend(server,subsystem,priority,message,protocol, serverAddress, port, retries, timeout);
				}else if(StringUtils.equals(SNMP_VERSION_TWO, version)){

					snmpVersionSecondSend(server,subsystem,priority,message,protocol, serverAddress, port, retries, timeout);
					
				}
				
			} catch (IOException e) {
				Log.error(METHOD, e);
			} 
			catch (Exception e) {
				// Any other failure, such as a null protocol reaching the equals check in a
				// sender, is also only logged, and processAlert returns normally.
				Log.error(METHOD, e);
			}
			
			Log.debug(METHOD+" End ");
		} else {
			Log.info(METHOD+" SNMP alerts are turned off.");
		}
		
		
	}

	private void snmpVersionOneSend(final String server,
									final String subsystem,
									final String priority,
									final String message,
									final String protocol, 
									final String address,
									final String port, 
									Integer retries,
									Long timeout) throws IOException {
		
		final String METHOD = "SnmpTrapAlert:snmpVersionOneSend ";

		Log.debug(METHOD+" Start ");
		
		Log.debug(METHOD+" snmp server url :" + protocol+":"+address+"/"+port);
		Address targetAddress = GenericAddress.parse(protocol+":"+address+"/"+port); 
        
		TransportMapping transport = null;
		// Any protocol value other than exactly "udp" selects TCP.
		if(protocol.equals("udp")) {
			transport = new DefaultUdpTransportMapping();
		} else {
			transport = new DefaultTcpTransportMapping();
		}

		// Create Snmp object for sending data to Agent
		Snmp snmp = new Snmp(transport);
		try {
		transport.listen();


		// Creates a USM with a newly generated local engine ID and registers it in the
		// SecurityModels singleton before the send.
		OctetString localEngineId = new OctetString(MPv3.createLocalEngineID());
		USM usm = new USM(SecurityProtocols.getInstance(),
				localEngineId, 0);
		SecurityModels.getInstance().addSecurityModel(usm);

		// Create Target
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setAddress(targetAddress);
		// Retries and timeout come from processAlert: 3 retries, each waiting 1500 ms.
		target.setRetries(retries);
		target.setTimeout(timeout);
		target.setVersion(SnmpConstants.version1);

		// Create PDUV1 object
		PDUv1 pdu = new PDUv1();

		pdu.setType(PDU.V1TRAP);
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		// The agent address field is the destination host itself, so the configured server must be
		// given as an IP address.
		pdu.setAgentAddress(new IpAddress(address));
		pdu.add(new VariableBinding(SnmpConstants.snmpTraps, new OctetString(message)));

		ResponseListener listener = new ResponseListener() {
			// Called asynchronously once a reply arrives or the retries run out. A null response
			// means failure or timeout, logged with alert fields captured from the enclosing
			// method's final parameters.
			public void onResponse(ResponseEvent event) {
				PDU response = event.getResponse();
                PDU request = event.getRequest();
				if (response == null) {
					Log.error("SNMP Notification failed or timed out for message: " + server + "|" + subsystem + "|" + priority + "|" + message, new Exception(""));
				} else {
					Log.debug("message received for " + request.toString());
				}
			}
		};

		// The null argument is the user handle returned in the response event; the call returns
		// without waiting for the listener.
		snmp.send(pdu, target,transport, null,listener);
		} finally {
		// A trap gets no reply: the session is closed once it is sent.
		snmp.close();
		}
		
		Log.debug(METHOD+" End ");
	}

	/**
	 * Follows the same flow as snmpVersionOneSend but with a v2c target and a generic PDU. Its
	 * varbinds carry sysUpTime, the trap OID, the trap address, the enterprise OID and the
	 * message.
	 */
	private void snmpVersionSecondSend(final String server,
			final String subsystem,
			final String priority,
			final String message,
			final String protocol, 
			final String address,
			final String port, 
			Integer retries,
			Long timeout) throws IOException {
		
		final String METHOD = "SnmpTrapAlert:snmpVersionSecondSend ";

		Log.debug(METHOD+" Start ");
		
		Address targetAddress = GenericAddress.parse(protocol+":"+address+"/"+port); 
		Log.debug(METHOD+" snmp server url :" + protocol+":"+address+"/"+port);
		TransportMapping transport = null;
		if(protocol.equals("udp")) {
			transport = new DefaultUdpTransportMapping();
		} else {
			transport = new DefaultTcpTransportMapping();
		}

		// Create Snmp object for sending data to Agent
		Snmp snmp = new Snmp(transport);
		try {
		transport.listen();


		OctetString localEngineId = new OctetString(MPv3.createLocalEngineID());
		USM usm = new USM(SecurityProtocols.getInstance(),
				localEngineId, 0);
		SecurityModels.getInstance().addSecurityModel(usm);

		// Create Target
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setAddress(targetAddress);
		target.setRetries(retries);
		target.setTimeout(timeout);
		target.setVersion(SnmpConstants.version2c);

		// Create PDU object for the v2 trap
		PDU v2Trap  = new PDU();

		// A v2c trap starts with sysUpTime.0 and snmpTrapOID.0.
		v2Trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));

		v2Trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.snmpTraps));

		v2Trap.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(address)));

		v2Trap.add(new VariableBinding(SnmpConstants.snmpTrapEnterprise, new OID(SnmpConstants.snmpTrapEnterprise)));

		v2Trap.add(new VariableBinding(SnmpConstants.snmpTraps, new OctetString(message)));
		
		v2Trap.setType(PDU.TRAP);

		ResponseListener listener = new ResponseListener() {
			public void onResponse(ResponseEvent event) {
				PDU response = event.getResponse();
                PDU request = event.getRequest();
				if (response == null) {
					Log.error("SNMP Notification failed or timed out for message: " + server + "|" + subsystem + "|" + priority + "|" + message, new Exception(""));
				} else {
					Log.debug("message received for " + request.toString());
				}
			}
		};

		// As in the v1 path, the send is asynchronous and listen follows it so the listener can be
		// invoked.
		snmp.send(v2Trap, target,transport, null,listener);
		} finally {
		snmp.close();
		}
		
		Log.debug(METHOD+" End ");
		
	}
}
