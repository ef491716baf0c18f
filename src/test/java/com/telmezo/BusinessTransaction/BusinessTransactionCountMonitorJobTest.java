/*
 * The other-transactions job (BusinessTransactionCountMonitorJob): the number of requests outside
 * every business transaction definition, counted by BusinessTxnContextManager, is stored per
 * server in other_transactions and the counter starts again from zero.
 */
package com.telmezo.BusinessTransaction;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.MySQLUtils;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessTransactionCountMonitorJobTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	@Test
	public void storesAndResetsTheOtherTransactionsCount() throws Exception
	{
		BusinessTxnContextManager.otherTransactionsCount = 7;

		new BusinessTransactionCountMonitorJob().execute(null);
		new BusinessTransactionCountMonitorJob().execute(null);

		assertEquals(0, BusinessTxnContextManager.otherTransactionsCount);
		assertEquals("7", new MySQLUtils().getSingleString("select sum(count) from other_transactions where server_name = '"
				+ ServerRuntimeService.getCurrentServerName() + "'", new ArrayList()));
	}
}
