/*
 * Stand-in for snmp.SNMPObjectIdentifier (the "snmp" package of a Java SNMPv1 library, served by no
 * public registry): an object identifier in dotted form.
 */
package snmp;

public class SNMPObjectIdentifier extends SNMPObject
{
	public SNMPObjectIdentifier(String oid)
	{
		super(oid);
	}
}
