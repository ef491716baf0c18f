/*
 * Declares storage and queries for monitor results: saving a result, reading its output, streaming
 * timeline data to an OutputStream, listing filtered transactions and purging results older than a
 * date. It also declares failure and SLA-failure counts and cleared checks, scoped by alert,
 * vhost, app and transaction over an interval.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.synthtxn.domain.MonitorResult;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SyntheticTxnDao {
	
	public void insert(MonitorResult result);
	
	public String getOutput(String id);
	
	public void getTimelineData(String id, Date start, Date end, String interval, String measure, OutputStream os);
	
	public List<MonitorResult> getTransactions(String id, Map<String, Object> parameters);
	
	public void delete(Date olderThan);
	
	public Long getSyntheticTransactionFailureCount(Long alertId, Long vhostId, String appId, float interval, String transactionId);
	
	public boolean getSyntheticTransactionFailureCleared(Long alertId, Long vhostId, String appId, float timePeriod, String transactionId);
	
	public Long getSyntheticTransactionFailureSLACount(Long alertId, Long vhostId, String appId, float interval, String transactionId);
	
	public boolean getSyntheticTransactionFailureSLACleared(Long alertId, Long vhostId, String appId, float timePeriod, String transactionId);
}
