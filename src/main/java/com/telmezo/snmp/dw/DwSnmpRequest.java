/*
 * Holds a public, untyped collection of results and has no behavior.
 */
package com.telmezo.snmp.dw;

import java.util.Collection;

public class DwSnmpRequest {

	public Collection resultlist;
	
	
}
