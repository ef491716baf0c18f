/*
 * Collects every received OID/value pair into a public list in arrival order, and accepts request
 * statistics without storing them.
 */
package com.telmezo.snmp.dw;

import java.util.ArrayList;
import java.util.List;

public class SnmpResponseHandler implements ISnmpResponseHandler {

	public
	List<SnmpOidValuePair> results;
	
	
	public
	SnmpResponseHandler() {
		// The list starts empty, so responses can be appended immediately.
		results = new ArrayList<SnmpOidValuePair>();
	}
	

	
	
	@Override
	public void responseReceived(SnmpOidValuePair resp_values) {
		results.add( resp_values );
	}

	@Override
	public void requestStats(int totalRequests, int totalResponses,
			long timeInMillis) {
		
	}

	
	
	
}
