/*
 * Stand-in for snmp.SNMPv1CommunicationInterface (the "snmp" package of a Java SNMPv1 library,
 * served by no public registry): an SNMP GET session to an agent on UDP port 161 with a
 * community, here carried over snmp4j. Version 0 is SNMPv1, 1 is SNMPv2c.
 */
package snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPv1CommunicationInterface
{
	private Snmp snmp;
	private CommunityTarget target;

	public SNMPv1CommunicationInterface(int version, InetAddress hostAddress, String community) throws IOException
	{
		target = new CommunityTarget();
		target.setCommunity(new OctetString(community));
		target.setAddress(new UdpAddress(hostAddress, 161));
		target.setVersion(version == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
		target.setTimeout(2000);
		target.setRetries(1);
		snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
	}

	public SNMPVarBindList getMIBEntry(String oid) throws IOException
	{
		PDU pdu = new PDU();
		pdu.setType(PDU.GET);
		pdu.add(new VariableBinding(new OID(oid)));
		ResponseEvent event = snmp.send(pdu, target);
		PDU response = event.getResponse();
		if(response == null)
		{
			throw new IOException("No SNMP response for " + oid);
		}
		if(response.getErrorStatus() != 0)
		{
			throw new IOException("SNMP error " + response.getErrorStatusText() + " for " + oid);
		}
		SNMPVarBindList list = new SNMPVarBindList();
		for(VariableBinding vb : response.getVariableBindings())
		{
			SNMPSequence pair = new SNMPSequence();
			pair.addSNMPObject(new SNMPObjectIdentifier(vb.getOid().toDottedString()));
			pair.addSNMPObject(new SNMPObject(vb.getVariable().toString()));
			list.addSNMPObject(pair);
		}
		return list;
	}
}
