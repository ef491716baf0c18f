/*
 * One node of a MIB: its name, the name of its parent node and its number under that parent, and
 * for OBJECT-TYPE definitions the SYNTAX, ACCESS, STATUS and DESCRIPTION clauses. recordType tells
 * an OBJECT IDENTIFIER, an OBJECT-TYPE, another macro (group, notification...) or a node implied
 * by an OID value such as "{ iso org(3) dod(6) 1 }". It is the user object of the MIB tree nodes,
 * and its text is the node's label.
 */
package com.telmezo.snmp.dw;

public class DwSnmpMibRecord {

	public static final int OBJECT_IDENTIFIER = 0;
	public static final int OBJECT_TYPE = 1;
	public static final int MACRO = 2;
	public static final int IMPLIED = 3;

	public String name;
	public String parent;
	public int number;
	public int recordType;
	public String syntax = "";
	public String access = "";
	public String status = "";
	public String description = "";

	public DwSnmpMibRecord() {
	}

	public DwSnmpMibRecord(String name, String parent, int number, int recordType) {
		this.name = name;
		this.parent = parent;
		this.number = number;
		this.recordType = recordType;
	}

	@Override
	public String toString() {
		return name;
	}
}
