/*
 * Per-minute transaction counts (txn_count): updateTxnCounts sums the txn rows of each minute, and
 * getTxnCountsBasedOnUserAccess reads the minutes from the one the start falls in. A server's
 * summary of one business transaction (BusinessTxnDaoImpl) covers all its txn rows and meets the
 * SLA when none of them exceeded it.
 */
package com.telmezo.profiling.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.profiling.ApplicareProfilingManager.BusinessTxnDomain;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class TransactionDaoImplTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void transactionOnAWholeMinuteIsCountedFromThatMinute()
	{
		// Floors the clock to a whole minute, then steps two minutes back, so the minute is
		// already over and the row starts exactly on its boundary. For example, 10:07:25 gives
		// 10:07:00 and then 10:05:00.
		long minute = System.currentTimeMillis() / 60000L * 60000L - 2 * 60000L;
		// A client id and server name used by no other test keep rows from other tests out of the
		// counts.
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update(
				"insert into txn (id, client_id, server_name, name, started, duration, success) values (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "txn-count-test-1", 4242, "txnCountServer", "pay", new Timestamp(minute), 100, "Y" });

		TransactionDaoImpl dao = new TransactionDaoImpl();
		dao.updateTxnCounts(minute);

		// The start lies 30 seconds into the minute, yet the row is still counted, because reading
		// begins at the minute the start falls in.
		assertEquals("1,1", dao.getTxnCountsBasedOnUserAccess(new Date(minute + 30000L), null,
				Arrays.asList("txnCountServer"), 4242).get("pay"));
	}

	@Test
	public void serverWithTransactionsInAndOutOfSlaGetsOneSummaryOfAll()
	{
		long minute = System.currentTimeMillis() / 60000L * 60000L - 2 * 60000L;
		JdbcTemplate db = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// Client, server, name and success are fixed in the SQL; each row passes its id, start,
		// duration and SLA flag.
		String sql = "insert into txn (id, client_id, server_name, name, started, duration, success, meeting_slamax) values (?, 0, 'slaServer', 'ship', ?, ?, 'Y', ?)";
		db.update(sql, new Object[] { "sla-test-1", new Timestamp(minute), 40, "0" });
		// Flagged "1" as over the SLA maximum; the other two rows are flagged "0".
		db.update(sql, new Object[] { "sla-test-2", new Timestamp(minute), 250, "1" });
		db.update(sql, new Object[] { "sla-test-3", new Timestamp(minute), 60, "0" });

		// The start is one second before the minute, so all three rows fall inside the range.
		BusinessTxnDomain server = new BusinessTxnDaoImpl().getBContextsByNameDate("ship", new Date(minute - 1000L), null).get("slaServer");
		// Count 3, total 40+250+60 = 350, min 40, max 250; SLA not met because one row carries the
		// flag "1".
		assertEquals("3 350 40 250 false", server.getCount() + " " + server.getTotal() + " " + server.getMin() + " " + server.getMax() + " " + server.isMeetingSLA());
	}

	@Test
	public void serverWithAllTransactionsWithinSlaMeetsIt()
	{
		long minute = System.currentTimeMillis() / 60000L * 60000L - 2 * 60000L;
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update(
				"insert into txn (id, client_id, server_name, name, started, duration, success, meeting_slamax) values (?, 0, 'slaServer', 'fastPay', ?, 40, 'Y', '0')",
				new Object[] { "sla-test-4", new Timestamp(minute) });

		// The only row is flagged "0", so the summary meets the SLA.
		assertEquals(true, new BusinessTxnDaoImpl().getBContextsByNameDate("fastPay", new Date(minute - 1000L), null).get("slaServer").isMeetingSLA());
	}
}
