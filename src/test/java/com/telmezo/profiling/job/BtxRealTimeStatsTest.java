/*
 * The in-memory business transaction tally (BtxRealTimeStats): counts of one transaction name that
 * fall in several minutes are summed per query, and a query leaves the stored counts as they were.
 */
package com.telmezo.profiling.job;

import static org.junit.Assert.assertEquals;

import com.telmezo.profiling.domain.BusinessTransaction;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class BtxRealTimeStatsTest
{
	private static void add(String name, long startTime)
	{
		BusinessTransaction txn = new BusinessTransaction();
		txn.setName(name);
		txn.setServer("btxStatsServer");
		txn.setClientId(7331);
		txn.setStartTime(startTime);
		txn.setSuccess(true);
		BtxRealTimeStats.getInstance().AddTransaction(txn);
	}

	@Test
	public void repeatedQueriesReturnTheSameCounts()
	{
		long now = System.currentTimeMillis();
		add("checkout", now - 5 * 60000L);
		add("checkout", now - 3 * 60000L);
		Date start = new Date(now - 10 * 60000L);

		for (int i = 0; i < 2; i++)
		{
			assertEquals("2,2", BtxRealTimeStats.getInstance()
					.getDetailedTxnCounts(start, null, Arrays.asList("btxStatsServer"), 7331).get("checkout"));
		}
	}
}
