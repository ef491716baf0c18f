/*
 * Contract for getting and setting a target host name and port.
 */
package com.telmezo.snmp.dw;

public interface ISnmpLib {

	public void setHost( String host );
	
	public String getHost();
	
	public void setPort( int port );
	
	public int getPort();
			
}
