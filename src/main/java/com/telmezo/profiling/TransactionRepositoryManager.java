/*
 * Static facade over three DAOs that stores and queries business transactions. save gives each
 * transaction an id, taken from an _ap_trace_id parameter or else a new dashless UUID. For type B
 * transactions it also sets SLA flags from the registered definition before the write.
 * getMatchingRmtTxns links a remote call back to stored transactions, either by that 32-character
 * id or by server and time. The remaining methods pass straight through.
 */
package com.telmezo.profiling;

import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.shared.BusinessTxnContext;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.dao.OtherTansactionsDao;
import com.telmezo.profiling.dao.OtherTransactionsDaoImpl;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.profiling.domain.SlowTranactions;
import com.telmezo.profiling.job.TxnCountComputer;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TransactionRepositoryManager {

	/**
	 * One DAO instance each, shared by every caller of the static methods below.
	 */
	private static TransactionDao transactionDao = new TransactionDaoImpl();
	private static MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
	private static OtherTansactionsDao otherTansactionsDao = new OtherTransactionsDaoImpl();

	public static void save(BusinessTransaction btm) {
		String traceId = null;
		List<TransactionDef.Parameter> listParam = btm.getProto().getParamsList();

		// If several parameters carry _ap_trace_id, the last one wins, because the loop never
		// breaks.
		for (TransactionDef.Parameter p : listParam) {
			if (p.getType().equals("_ap_trace_id")) {
				traceId = p.getValue();
				Log.info("Applicare trace id found : " + traceId);
			}
		}

		if (traceId == null) {
			// A UUID without dashes is 32 hex characters, the length getMatchingRmtTxns uses to
			// recognise an id it can look up directly.
			traceId = UUID.randomUUID().toString().replaceAll("-", "");
		}

		btm.setId(traceId);

		// Only type B gets SLA flags and the slow-transaction update; every other type goes to
		// insertRemoteTxn.
		if (btm.getProto().getType().equals("B")) {

			BusinessTxnContext locText = BusinessTxnContextManager
					.getContext(btm.getName());
			// Without a registered context, no SLA flags are set, but the transaction is still
			// inserted.
			if (locText != null) {
				BTDefinition txdef = locText.getDefinition();

				// The flag is 1 when the duration exceeds the limit and 0 otherwise: with slaMax
				// 500, a duration of 700 gives 1 and one of 500 gives 0. A limit of zero or less
				// leaves the flag unset.
				if (txdef.getSlaMax() > 0) {
					btm.setMeetingSlaMax((byte) (btm.getDuration() > txdef
							.getSlaMax() ? 1 : 0));
				}

				if (txdef.getSlaAvg() > 0) {
					btm.setMeetingSlaAvg((byte) (btm.getDuration() > txdef
							.getSlaAvg() ? 1 : 0));
				}

			}

			transactionDao.insert(btm);

			// A slow transaction is first written by insert and then also passed to updateSlowTxn.
			if (btm.isSlow()) {
				transactionDao.updateSlowTxn(btm);
			}
		} else {
			transactionDao.insertRemoteTxn(btm);
		}
	}

	public static void saveSlowTrace(BusinessTransaction btm) {
		// Slow traces get a 36-character UUID with dashes, unlike the 32-character ids that save
		// assigns.
		btm.setId(UUID.randomUUID().toString());
		transactionDao.insertSlowTrace(btm);
	}

	public static List<BusinessTransaction> getTransactions(
			Map<String, Object> criteria) {
		return transactionDao.getTransactions(criteria);
	}

	public static List<BusinessTransaction> getSlowTransactions(
			final Map<String, Object> criteria) {
		return transactionDao.getSlowTransactions(criteria);
	}

	public static BusinessTransaction getTransaction(String id, boolean slow) {
		return transactionDao.getTransaction(id, slow);
	}

	public static List<BusinessTransaction> getMatchingRmtTxns(String txnId,
			Date start, long duration, String ip) {

		Log.debug("Getting matching remote txns for id " + txnId);

		// A 32-character id is treated as a trace id and looked up directly; anything else is
		// treated as a hash and matched by server and time.
		if (txnId.length() == 32)
			return transactionDao.getRmtTransaction(txnId);

		// ip must contain " - " after index 8; the text from index 8 up to that separator is used
		// as ip:port, and if the separator is missing, substring throws.
		String ipPort = ip.substring(8, ip.indexOf(" - "));
		String jvm = monitorDataDao.getServerForIpPort(ipPort);

		// The window is widened by 50 seconds on each side: a start of 10:00:00 with a duration of
		// 2000 ms searches from 09:59:10 to 10:00:52.
		Date ds = new Date(start.getTime() - 50000);
		Date de = new Date(start.getTime() + duration + 50000);

		return transactionDao
				.getRmtTransactionByHash(txnId, jvm, ds, de);
	}

	public static String getTimelineReport(Date ds, Date de, String name,
			String serverName, String type, int tenantId) {
		return transactionDao.getTimelineData(ds, de, name, serverName, type,
				tenantId);
	}

	public static String getTimelineReportBasedOnUserAccess(Date ds, Date de,
			String name, List<String> allowedServerNames, String type,
			int tenantId) {
		return transactionDao.getTimelineDataBasedOnUserAccess(ds, de, name,
				allowedServerNames, type, tenantId);
	}

	public static Map<String, String> getTxnCounts(Date sd, Date ed,
			String server, int tenantId) {
		return transactionDao.getTxnCounts(sd, ed, server, tenantId);
	}

	public static Map<String, String> getTxnCountsBasedOnUserAccess(Date sd,
			Date ed, List<String> allowedServersList, int tenantId) {
		return transactionDao.getTxnCountsBasedOnUserAccess(sd, ed,
				allowedServersList, tenantId);
	}

	public static String getOtherTxnCountsBasedOnUserAccess(Date ds, Date de,
			List<String> allowedServersList) {
		return otherTansactionsDao.getOtherTxnCountsBasedOnUserAccess(ds, de,
				allowedServersList);
	}

	public static List<String> getTransactionFailure(String server,
			String txnname, int tenantId) {
		return transactionDao.getTransactionFailure(server, txnname, tenantId);
	}

	public static List<String> getTransactionFailureBasedOnUserAccess(
			final List<String> allowedServerNamesList, String txnname,
			int tenantId) {
		return transactionDao.getTransactionFailureBasedOnUserAccess(
				allowedServerNamesList, txnname, tenantId);
	}

	public static List<String> getTransactionFailureByTime(String server,
			String txnname, int tenantId, Date ds, Date de) {
		return transactionDao.getTransactionFailureByTime(server, txnname,
				tenantId, ds, de);
	}

	public static List<String> getTransactionFailureBasedOnUserAccessByTime(
			final List<String> allowedServerNamesList, String txnname,
			int tenantId, Date ds, Date de) {
		return transactionDao.getTransactionFailureBasedOnUserAccessByTime(
				allowedServerNamesList, txnname, tenantId, ds, de);
	}

	/**
	 * Takes a cleanup time, while updateTxnCounts below passes a cache map; both reach overloads
	 * of updateTxnCounts on the DAO.
	 */
	public static void updateSavedTxnCounts(Long lastCleanupTime) {
		transactionDao.updateTxnCounts(lastCleanupTime);
	}

	public static long getSlowTransactionsCount(String serverName, Date startTime,
			Date endTime) {
		return transactionDao.getSlowTransactionsCount(serverName, startTime,
				endTime);
	}

	public static SlowTranactions getTransactionsCount(String serverName, Date startTime,
			Date endTime) {
		return transactionDao.getTransactionsCount(serverName, startTime,
				endTime);
	}

	public static long getFailedTransactionsCount(String serverName, Date startTime,
			Date endTime) {
		return transactionDao.getFailedTransactionsCount(serverName, startTime,
				endTime);
	}

	public static void updateTxnCounts(
			Map<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue> trnCountCache) {
		transactionDao.updateTxnCounts(trnCountCache);
	}

}
