/*
 * Mutable holder that pairs an OID string with its value as text.
 */
package com.telmezo.snmp.dw;

public class SnmpOidValuePair {

	public String oid;
	
	public String value_str;

	public SnmpOidValuePair() {
		
	}
	
	@Override
	public String toString() {
		return "OID: " + oid + " Value: " + value_str;
	}
	
}
