/*
 * Per-minute transaction counts (txn_count): updateTxnCounts sums the txn rows of each minute, and
 * getTxnCountsBasedOnUserAccess reads the minutes from the one the start falls in.
 */
package com.telmezo.profiling.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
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
		long minute = System.currentTimeMillis() / 60000L * 60000L - 2 * 60000L;
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).update(
				"insert into txn (id, client_id, server_name, name, started, duration, success) values (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "txn-count-test-1", 4242, "txnCountServer", "pay", new Timestamp(minute), 100, "Y" });

		TransactionDaoImpl dao = new TransactionDaoImpl();
		dao.updateTxnCounts(minute);

		assertEquals("1,1", dao.getTxnCountsBasedOnUserAccess(new Date(minute + 30000L), null,
				Arrays.asList("txnCountServer"), 4242).get("pay"));
	}
}
