/*
 * Stand-in for snmp.SNMPSequence (the "snmp" package of a Java SNMPv1 library, served by no public
 * registry): an ordered list of SNMP objects; a variable binding is a sequence of its identifier
 * (slot 0) and its value (slot 1).
 */
package snmp;

import java.util.ArrayList;
import java.util.List;

public class SNMPSequence extends SNMPObject
{
	private List<SNMPObject> objects = new ArrayList<SNMPObject>();

	public SNMPSequence()
	{
		super(null);
	}

	public void addSNMPObject(SNMPObject object)
	{
		objects.add(object);
	}

	public SNMPObject getSNMPObjectAt(int index)
	{
		return objects.get(index);
	}

	public String toString()
	{
		return objects.toString();
	}
}
