/*
 * Keeps a process-wide, in-memory tally of business transaction counts, bucketed by TxnCountEntry
 * and filled through TxnCountComputer.inserTransaction. AddTransaction feeds the map and clearOld
 * drops buckets older than 30 minutes. The two query methods scan the same map to produce per-name
 * totals or a per-minute timeline. All callers reach the map through the single instance returned
 * by getInstance.
 */
package com.telmezo.profiling.job;

import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.profiling.job.TxnCountComputer.TxnCountEntry;
import com.telmezo.profiling.job.TxnCountComputer.TxnCountValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BtxRealTimeStats {
	/**
	 * Keys carry a start time, server name, client id and transaction name. These are the fields
	 * every query here filters or groups on.
	 */
	private Map<TxnCountEntry, TxnCountValue> values = new HashMap<TxnCountEntry, TxnCountValue>();
	
	public void AddTransaction(BusinessTransaction txn) {
		TxnCountComputer.inserTransaction(values, txn, false);	
	}
	
	private static BtxRealTimeStats instance = new BtxRealTimeStats();
	
	public static BtxRealTimeStats getInstance() {
		return instance;
	}
	
	/**
	 * Whole minutes are truncated, so a bucket 30 minutes 59 seconds old stays and one 31 minutes
	 * old goes. Expired keys are gathered first and removed afterwards, because removing from the
	 * map while iterating its key set would throw ConcurrentModificationException.
	 */
	public void clearOld() {
		Set<TxnCountEntry> toRemove = new HashSet<TxnCountEntry>();
		
		long currentTimeMillis = System.currentTimeMillis();
		
		for(TxnCountEntry entry : values.keySet()) {
			long milliseconds = currentTimeMillis - entry.getStarted();
			int minutes = (int)(milliseconds/(1000*60));
			
			if (minutes > 30) { 
				//expiry
				toRemove.add(entry);
			}
		}
		
		for(TxnCountEntry txnCountEntry : toRemove) {
			values.remove(txnCountEntry);
		}
	}

	/**
	 * Start and end are both exclusive, and a null end means now. Buckets are merged by name, and
	 * each value is "success,total", so 8 successes and 2 failures give "8,10". A null or empty
	 * server list matches every server.
	 */
	public Map<String, String> getDetailedTxnCounts(Date _start, Date end,  List<String> serverList, int clientId) {

		long endTime = end == null ? System.currentTimeMillis() : end.getTime();
		
		Map<String, TxnCountValue> retValues = new HashMap<String, TxnCountValue>();
		
		if(serverList != null && serverList.size()>0){
			for(String serverName : serverList) {
				for(TxnCountEntry entry : values.keySet()) {
					if (entry.getStarted() > _start.getTime() &&
						entry.getStarted() < endTime && entry.getServerName().equals(serverName) && entry.getClient_id() == clientId) {
						
						TxnCountValue txnCountValue = values.get(entry);
						
						TxnCountValue countValue = retValues.get(entry.getName());
						
						if (countValue == null) {
							retValues.put(entry.getName(), new TxnCountValue(txnCountValue.getTotalSuccess(), txnCountValue.getTotalFail(), txnCountValue.getTotalDuration()));
						}else {
							countValue.setTotalSuccess(countValue.getTotalSuccess() + txnCountValue.getTotalSuccess());
							countValue.setTotalFail(countValue.getTotalFail() + txnCountValue.getTotalFail());
						}
					}
				}
			}
		}else{
			for(TxnCountEntry entry : values.keySet()) {
				if (entry.getStarted() > _start.getTime() &&
					entry.getStarted() < endTime  && entry.getClient_id() == clientId) {
						
					TxnCountValue txnCountValue = values.get(entry);
					
					TxnCountValue countValue = retValues.get(entry.getName());
					
					if (countValue == null) {
						retValues.put(entry.getName(), new TxnCountValue(txnCountValue.getTotalSuccess(), txnCountValue.getTotalFail(), txnCountValue.getTotalDuration()));
					}else {
						countValue.setTotalSuccess(countValue.getTotalSuccess() + txnCountValue.getTotalSuccess());
						countValue.setTotalFail(countValue.getTotalFail() + txnCountValue.getTotalFail());
					}
				}		
			}
		}
		Map<String,String> ret = new HashMap<String, String>();
		
		for(String name : retValues.keySet()) {
			TxnCountValue value = retValues.get(name);
			ret.put(name,  value.getTotalSuccess() + "," + (value.getTotalFail() + value.getTotalSuccess()));
		}
		return ret;
	}

	/**
	 * Output is a header line of distinct names in first-seen order. It is followed by one
	 * "millis=v1,v2,..." line per minute, from the start up to but not including the end. A server
	 * list with one or fewer entries applies no server filter.
	 */
	public String getTimelineDataBasedOnUserAccess(Date _start, Date end,String txnName, List<String> serverList, String type, int clientId) {
		StringBuilder builder = new StringBuilder();
		
		long endTime = end == null ? System.currentTimeMillis() : end.getTime();
		
		List<String> entries = new ArrayList<String>();
		
		Map<Long,ArrayList<Long>> retValues = new HashMap<Long, ArrayList<Long>>();
		
		for(TxnCountComputer.TxnCountEntry entry : values.keySet()) {
			// If filtered, we might reject
			if (entry.getStarted() >= _start.getTime() &&
				entry.getStarted() <= endTime &&
				(serverList == null || serverList.size() <= 1 || serverList.contains(entry.getServerName())) &&entry.getClient_id() == clientId && !entries.contains(entry.getName())) {
				entries.add(entry.getName());
				builder.append(entry.getName()+",");
			}
		}
		
		if ( builder.toString().endsWith(",") )
			builder.deleteCharAt(builder.lastIndexOf(","));
		
		builder.append("\n");
		
		for(TxnCountComputer.TxnCountEntry entry : values.keySet()) {
			// If filtered, we might reject
			if (entry.getStarted() >= _start.getTime() &&
				entry.getStarted() <= endTime &&
				(serverList == null || serverList.size() <= 1 || serverList.contains(entry.getServerName())) && entry.getClient_id() == clientId) {

				ArrayList<Long> list = retValues.get(entry.getStarted());
				
				if (list == null) {
					// Each started time gets a row with one slot per name, null until filled. A
					// later bucket with the same name and time overwrites its slot instead of
					// adding to it.
					list = new ArrayList<Long>(Arrays.asList(new Long[entries.size()]));
				}
				int nameIndex = entries.indexOf(entry.getName());
				
				TxnCountValue value = values.get(entry);
				
				if ( nameIndex >= 0 )
					if ("avg".equals(type)) {
						// For "avg" the slot is total duration divided by successes, so 900 over 3
						// successes gives 300, and it is 0 when there were none. Any other type
						// stores the success count.
						list.set(nameIndex,  value.getTotalSuccess() == 0 ? 0 : (value.getTotalDuration() / value.getTotalSuccess()));
					} else {
						list.set(nameIndex, value.getTotalSuccess());
					}
				
				retValues.put(entry.getStarted(), list);
			}
		}
		
		// Rows are looked up by exact key, so a bucket appears only if its start equals the start
		// time plus a whole number of 60000 ms steps. Unmatched minutes print zeros, and so do
		// null slots.
		for(Long time = _start.getTime(); time < endTime; time += 60000) { 
			builder.append(time);
			builder.append('=');
			
			ArrayList<Long> valuesList = retValues.get(time);
			
			if (valuesList == null) {
				valuesList = new ArrayList<Long>(Arrays.asList(new Long[entries.size()]));
			}
			
			for(int i=0; i < valuesList.size(); i++) {
				if ( i > 0 ) builder.append(",");
				builder.append(valuesList.get(i) == null ? 0 : valuesList.get(i));
			}
			builder.append("\n");
		}
		
		return builder.toString();
	}
}
