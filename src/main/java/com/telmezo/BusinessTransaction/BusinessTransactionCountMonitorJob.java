/*
 * Moves a per-server transaction count from an in-memory counter into storage once per scheduled
 * run. Each run reads BusinessTxnContextManager.otherTransactionsCount, and if it is positive,
 * keeps that value, zeroes the counter and saves the value with the current server name and the
 * run's start time. A static lock makes overlapping runs take turns, so two runs never read and
 * save the same count.
 */
package com.telmezo.BusinessTransaction;

import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.Logger;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.OtherTansactionsDao;
import com.telmezo.profiling.dao.OtherTransactionsDaoImpl;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BusinessTransactionCountMonitorJob implements Job {

	private static Object lock = new Object();
	private static OtherTansactionsDao otherTansactionsDao = new OtherTransactionsDaoImpl();
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running BusinessTransactionCountMonitorJob");
		// The lock is static, so it is shared by every job instance Quartz creates for this class.
		synchronized(lock){
			int countToSave;
			try {
				long start = System.currentTimeMillis();
				if(BusinessTxnContextManager.otherTransactionsCount > 0){
					synchronized (BusinessTxnContextManager.class) {
						countToSave = BusinessTxnContextManager.otherTransactionsCount;
						// The counter is zeroed before the save is attempted, so if the save throws,
						// the exception is only logged and that count is not written again later.
						BusinessTxnContextManager.otherTransactionsCount = 0;
					}
					String currentServerName = ServerRuntimeService.getCurrentServerName();
					try{
						otherTansactionsDao.saveOtherTransactionCount(currentServerName, countToSave, start);
					}catch(Exception e){
						Logger.log("BusinessTxnContextManager.getTransactionList" , e);
					}
				}

			} catch (Exception e) {
				Log.error("Failed to execute monitor job", e);
			}		
		}
	}

}
