/*
 * Stand-in for snmp.SNMPVarBindList (the "snmp" package of a Java SNMPv1 library, served by no
 * public registry): the variable bindings of an SNMP reply, each an SNMPSequence of identifier
 * and value.
 */
package snmp;

public class SNMPVarBindList extends SNMPSequence
{
	public SNMPVarBindList()
	{
	}
}
