/*
 * Stand-in for snmp.SNMPObject (the "snmp" package of a Java SNMPv1 library, served by no public
 * registry): one value of an SNMP reply; toString gives the value as text.
 */
package snmp;

public class SNMPObject
{
	private String value;

	public SNMPObject(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return value;
	}
}
