/*
 * Callback contract for SNMP results, with one call per received OID/value pair and a final
 * summary of request and response counts plus a time value.
 */
package com.telmezo.snmp.dw;

public interface ISnmpResponseHandler {

	/**
	 * This method is called each time a response is received from a device.
	 */
	public void responseReceived( SnmpOidValuePair resp_values );

	
	/**
	 * Reports statistics about the requests.
	 * 
	 * @param totalRequests The total number of requests.
	 * @param totalResponses The total number of responses.
	 * @param timeInMillis The starttime of the requests   
	 */
	public void requestStats(int totalRequests,int totalResponses,long timeInMillis); 
	
	
}
