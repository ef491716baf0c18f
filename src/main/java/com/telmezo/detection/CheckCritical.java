/*
 * Maps runtime metric attribute names to the runtime types each belongs to, and answers whether an
 * attribute is registered under a given type. The constructor fills the table once. Callers then
 * pass an attribute and type pair to checkKeyValue.
 */
package com.telmezo.detection;

import java.util.Arrays;
import java.util.Hashtable;

public class CheckCritical {

	public Hashtable ht = new Hashtable();
	
	public CheckCritical() {

		//JDBCConnectionPoolRuntime
		ht.put("WaitingForConnectionCurrentCount","JDBCConnectionPoolRuntime");
		ht.put("LeakedConnectionCount","JDBCConnectionPoolRuntime");
		ht.put("WaitSecondsHighCount","JDBCConnectionPoolRuntime");
		ht.put("ActiveConnectionsHighCount","JDBCConnectionPoolRuntime");
		
		//EJBPoolRuntime
		ht.put("WaiterCurrentCount","EJBPoolRuntime");
		ht.put("WaiterTotalCount","EJBPoolRuntime");
		ht.put("TimeoutTotalCount","EJBPoolRuntime");
		
		//JTARuntime
		ht.put("TransactionRolledBackTotalCount","JTARuntime");
		ht.put("TransactionHeuristicsTotalCount","JTARuntime");
		ht.put("TransactionAbandonedTotalCount","JTARuntime");
		ht.put("TransactionRolledBackTotalCount","JTARuntime");
		
		//TransactionNameRuntime
		ht.put("TransactionRolledBackAppTotalCount","TransactionNameRuntime");
		ht.put("TransactionRolledBackResourceTotalCount","TransactionNameRuntime");
		ht.put("TransactionRolledBackSystemTotalCount","TransactionNameRuntime");
		ht.put("TransactionRolledBackTimeoutTotalCount","TransactionNameRuntime");
		// Hashtable keeps one value per key, so TransactionRolledBackTotalCount, which belongs to
		// both JTARuntime and TransactionNameRuntime, keeps both types, comma-separated.
		ht.put("TransactionRolledBackTotalCount","JTARuntime,TransactionNameRuntime");
	
	}
	
	
	/**
	 * Returns false for an unknown key. For a known key one of its stored types must equal value
	 * exactly, including case, so (TransactionRolledBackTotalCount, JTARuntime) gives true.
	 */
	public boolean checkKeyValue(String key,String value) {
		
		boolean check=false;
		if(ht.containsKey(key)){
			String mbeanType=(String )ht.get(key);
			check= Arrays.asList(mbeanType.split(",")).contains(value);
		}
		return check;
	}
	
	
	
}
