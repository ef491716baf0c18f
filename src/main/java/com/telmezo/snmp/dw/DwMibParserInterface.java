/*
 * Callback contract that receives each parsed MIB record or a parse error message.
 */
package com.telmezo.snmp.dw;

public interface DwMibParserInterface {
	

	public void newMibParseToken( DwSnmpMibRecord mibRec );
	
	public void parseMibError( String msg );
	
	
}
