/*
 * Quartz job that moves collected SQL exception contexts into storage on each run. Under a lock
 * shared by all instances, it writes every cached context twice, once as exception details and
 * once as an SQL error, both tagged with this server's name, and removes each from the cache once written. Runs that
 * overlap wait on the lock instead of writing the same batch side by side.
 */
package com.telmezo.sql.monitors;

import com.telmezo.aop.shared.SQLExceptionContext;
import com.telmezo.aop.shared.SQLExceptionManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.IntellitraceErrorsDao;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.profiling.dao.SQLExceptionContextDao;
import com.telmezo.profiling.dao.SQLExceptionContextDaoImpl;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SqlExceptionContextWriterJob implements Job {

	/**
	 * Static, so every instance the scheduler creates synchronizes on this same object.
	 */
	private static Object lock = new Object();
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running SQLExceptionContextWriterJob job");
		synchronized(lock) {
			try {
				List<SQLExceptionContext> errorCache = SQLExceptionManager.getExceptionCollection();
				// A null or empty collection skips the DAOs entirely and leaves the cache
				// untouched.
				if(errorCache != null && errorCache.size() > 0) {
					String currentServerName = ServerRuntimeService.getApplicareServerName();
					SQLExceptionContextDao	errorContextDao = new SQLExceptionContextDaoImpl();
					IntellitraceErrorsDao dao = new IntellitraceErrorsDaoImpl();
					for(SQLExceptionContext exceptionContext : errorCache) {
						errorContextDao.insertExceptionDetails(exceptionContext, currentServerName);
						dao.insertSqlErrors(exceptionContext, currentServerName);
						// Each context leaves the cache once written; if an insert throws, the
						// next run starts from the first context not yet written.
						SQLExceptionManager.exceptionCache.remove(exceptionContext);
					}
				}
			} catch (Exception e) {
				Log.error("Failed to execute SQLExceptionContextWriterJob ", e);
				e.printStackTrace();
			}
		}
	}
}
