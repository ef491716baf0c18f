/*
 * Quartz job that saves every connection context held by JdbcConnectionContextManger to the
 * database, tagging each row with this server's Applicare name.
 */
package com.telmezo.jdbc.monitors;

import com.telmezo.aop.shared.JdbcConnectionContext;
import com.telmezo.aop.shared.JdbcConnectionContextManger;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.JdbcConnectionContextDao;
import com.telmezo.profiling.dao.JdbcConnectionContextDaoImpl;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class JdbcConnectionContextWriterJob implements Job{
	
	/**
	 * The lock is static so that runs on separate job instances never write at the same time.
	 */
	private static Object lock = new Object();

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		Log.debug("Running SQLExceptionContextWriterJob job");
		synchronized (lock) {
			try {
				List<JdbcConnectionContext> connectionCache = JdbcConnectionContextManger.getConnectionCollection();
				// A null or empty cache skips the DAO and the server-name lookup entirely.
				if (connectionCache != null && connectionCache.size() > 0) {

					String currentServerName = ServerRuntimeService.getApplicareServerName();
					JdbcConnectionContextDao connContextDao = new JdbcConnectionContextDaoImpl();

					// An exception on one insert ends the loop, so later contexts are not written
					// in this run; the exception is logged below.
					for (JdbcConnectionContext connectionContext : connectionCache) {
						connContextDao.insertConnectionDetails(connectionContext, currentServerName);
					}
				}


			} catch (Exception e) {
				Log.error("Failed to execute JdbcConnectionContextWriterJob ", e);
				e.printStackTrace();
			}
		}
	}
	
}
