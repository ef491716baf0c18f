/*
 * Writes per-server transaction counts with their start times, and reads their sum for a time
 * window and a set of servers.
 */
package com.telmezo.profiling.dao;

import java.util.Date;
import java.util.List;

public interface OtherTansactionsDao {

	public abstract void saveOtherTransactionCount(String server, int count,
			long timeStamp);

	public String getOtherTxnCountsBasedOnUserAccess(Date start, Date end,
			List<String> serverList);

}
