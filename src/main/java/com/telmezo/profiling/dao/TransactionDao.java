/*
 * Declares the persistence operations for business transactions. These cover inserting full, slow,
 * remote and error traces, and querying them by filters, ids, hashes and time ranges. They also
 * produce timeline and count summaries and maintain aggregated count and report data. Several
 * queries come in variants that also take a server list to narrow the result.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.profiling.domain.SlowTranactions;
import com.telmezo.profiling.job.TxnCountComputer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TransactionDao {
	void insert(BusinessTransaction txn);
	void insertSlowTrace(BusinessTransaction txn);
	void updateSlowTxn(BusinessTransaction  txn);
	void insertRemoteTxn(BusinessTransaction txn);
	List<BusinessTransaction> getTransactions(Map<String, Object> map);
	BusinessTransaction getTransaction(String internalId, boolean trace);
	List<BusinessTransaction> getRmtTransaction(String remoteServers);
	List<BusinessTransaction> getRmtTransactionByHash(String hash, String serverName,  Date from, Date to);
	List<BusinessTransaction> getSlowTransactions(Map<String, Object> map);
	/**
	 * BusinessTxnCleanupJob calls this with a cutoff that is txn_delete_after days before now, or
	 * three days when that setting is unset.
	 */
	void delete(Date date);
	String getTimelineData(Date from, Date to,String type, String serverName, String name, int client_id);
	Map<String, String> getTxnCounts(Date from, Date to, String type, int client_id);
	List<String> getTransactionFailure(String startDyn, String endDyn, int client_id);
    List<String> getTransactionFailureBasedOnUserAccess(List<String> serverList,String startDyn, int client_id);
    List<String> getTransactionFailureByTime(String startDyn, String endDyn, int client_id,Date start, Date end);
    List<String> getTransactionFailureBasedOnUserAccessByTime(List<String> serverList,String startDyn, int client_id,Date start, Date end);
	String getTimelineDataBasedOnUserAccess(Date from, Date to,String name, List<String> serverList, String type, int client_id);
    Map<String, String> getTxnCountsBasedOnUserAccess(Date from, Date to, List<String> serverList, int client_id);
    /**
     * The result is keyed by Date, where the other count maps use String keys.
     */
    Map<Date,String>  getTxnCountsBasedOnApp(Date _start, Date end, List<String> serverList);
    Map<String, String> getDetailedTxnCounts(Date from, Date to, List<String> serverList);
    
	// Add error trace
	void insertError(BusinessTransaction txn);
	
	/**
	 * Overloaded with the bulk form below, which takes a whole map of TxnCountEntry to
	 * TxnCountValue, the same shape BtxRealTimeStats keeps in memory.
	 */
	void updateTxnCounts(Long key);
	
	long getSlowTransactionsCount(String txnName, Date fromTime, Date toTime);
	
	SlowTranactions getTransactionsCount(String txnName, Date fromTime, Date toTime);
	
	long getFailedTransactionsCount(String txnName, Date fromTime , Date toTime );
	/**
	 * Takes a timestamp range, server list, application, name, hash, slow and error flags and a
	 * user id. Returns TransactionDef.TransactionProto values keyed by String.
	 */
	Map<String, TransactionDef.TransactionProto> filterTxnReportData(final Timestamp dateFrom, final Timestamp dateTo,
			List<String> server_name, String application, String txnName,
			String txnHash, String isSlow, String isError, int userId);
	/**
	 * Report data is stored under an id, the same key deleteTxnReportData takes to remove it.
	 */
	void insertTxnReportData(final String id,final String appName,final String data);
	void deleteTxnReportData(String id);
	void updateTxnCounts(final Map<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue> values);
	Long getTransactionCount(long startTime, long endTime, String txnName, long checkVal);
	int getPagedTransactionsCount(Map<String, Object> params, List<String> serverList);
	List<BusinessTransaction> getPagedTransactions(Map<String, Object> params, int startVal, int limit, List<String> serverList);
	Map<String, String> getDetailedTxnCountsBasedOnUserAccess(Date _start, Date end, List<String> serverList, int clientId);
	int getTransactionsCount(String transactionName, int clientId, Date _start, Date end);
	Map<String, TransactionDaoImpl.BTxnCountDetails> getTransactionsCountByServerList(String transactionName, int clientId, Date _start, Date end, List<String> servers);
	Map<String, List<TransactionDaoImpl.BTxnCountDetails>> getTransactionsCountByServerListBasedonSLA(String transactionName, int clientId, Date _start, Date end, List<String> servers);
	Map<String, TransactionDaoImpl.BTxnCountDetails> getTransactionsCountByServer(String transactionName, int clientId, Date _start, Date end, String server);
	Map<String, TransactionDaoImpl.BTxnCountDetails> getTransactionsCountByServerBasedonSLA(String transactionName, int clientId, Date _start, Date end, String server);
	int getPagedSlowTransactionsCount(Map<String, Object> params);
	List<BusinessTransaction> getPagedSlowTransactionsData(Map<String, Object> params, int startVal, int limit);
	void insertSlowTxn();
	boolean isSlowTxnEmpty();
	/**
	 * Report data staged for one report run under a session key, removed by deleteTxnReportData
	 * (session) and deleteTxnReportChartData.
	 */
	void insertTxnReportData(String userId, String txnId, String trace, String session);
	void insertTxnReportChartData(List<TxnReportChart> list);
	void insertTxnReportPieChartData(String session, String name, int success, int error, double percentage);
	void deleteTxnReportChartData(List<String> sessions);
	
}
