/*
 * Adds business transactions to per-minute counts. A count is kept per transaction name, server,
 * client and the minute the transaction started in (the same buckets txn_count holds): successes,
 * failures and the summed duration of all of them. Only type B transactions (the ones stored in txn)
 * are counted unless countAllTypes is set.
 */
package com.telmezo.profiling.job;

import com.telmezo.profiling.domain.BusinessTransaction;

import java.util.Map;

public class TxnCountComputer {

	private static final long MINUTE = 60000L;

	public static void inserTransaction(Map<TxnCountEntry, TxnCountValue> counts, BusinessTransaction txn, boolean countAllTypes) {
		if (!countAllTypes && txn.getProto() != null && !"B".equals(txn.getProto().getType())) {
			return;
		}
		long minute = txn.getStartTime() - (txn.getStartTime() % MINUTE);
		TxnCountEntry entry = new TxnCountEntry(txn.getName(), txn.getServer(), txn.getClientId(), minute);
		TxnCountValue value = counts.get(entry);
		if (value == null) {
			value = new TxnCountValue(0, 0, 0);
			counts.put(entry, value);
		}
		if (txn.isSuccess()) {
			value.setTotalSuccess(value.getTotalSuccess() + 1);
		} else {
			value.setTotalFail(value.getTotalFail() + 1);
		}
		value.setTotalDuration(value.getTotalDuration() + txn.getDuration());
	}

	/*
	 * Key of one count: transaction name, server, client and minute start (epoch milliseconds).
	 */
	public static class TxnCountEntry {

		private String name;

		private String serverName;

		private int client_id;

		private long started;

		public TxnCountEntry(String name, String serverName, int client_id, long started) {
			this.name = name;
			this.serverName = serverName;
			this.client_id = client_id;
			this.started = started;
		}

		public String getName() {
			return name;
		}

		public String getServerName() {
			return serverName;
		}

		public int getClient_id() {
			return client_id;
		}

		public long getStarted() {
			return started;
		}

		@Override
		public int hashCode() {
			int result = name == null ? 0 : name.hashCode();
			result = 31 * result + (serverName == null ? 0 : serverName.hashCode());
			result = 31 * result + client_id;
			result = 31 * result + (int) (started ^ (started >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof TxnCountEntry)) {
				return false;
			}
			TxnCountEntry other = (TxnCountEntry) obj;
			return client_id == other.client_id && started == other.started
					&& (name == null ? other.name == null : name.equals(other.name))
					&& (serverName == null ? other.serverName == null : serverName.equals(other.serverName));
		}
	}

	/*
	 * Totals of one count; rl is the txn_count row it was read from.
	 */
	public static class TxnCountValue {

		private long totalSuccess;

		private long totalFail;

		private long totalDuration;

		private int rl;

		public TxnCountValue(long totalSuccess, long totalFail, long totalDuration) {
			this.totalSuccess = totalSuccess;
			this.totalFail = totalFail;
			this.totalDuration = totalDuration;
		}

		public long getTotalSuccess() {
			return totalSuccess;
		}

		public void setTotalSuccess(long totalSuccess) {
			this.totalSuccess = totalSuccess;
		}

		public long getTotalFail() {
			return totalFail;
		}

		public void setTotalFail(long totalFail) {
			this.totalFail = totalFail;
		}

		public long getTotalDuration() {
			return totalDuration;
		}

		public void setTotalDuration(long totalDuration) {
			this.totalDuration = totalDuration;
		}

		public int getRl() {
			return rl;
		}

		public void setRl(int rl) {
			this.rl = rl;
		}
	}
}
