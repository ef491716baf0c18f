/*
 * Asks ApplicareProfilingManager to refresh its business transaction cache on each Quartz run. Any
 * Throwable is logged and never reaches the scheduler.
 */
package com.telmezo.profiling.job;

import com.telmezo.profiling.ApplicareProfilingManager;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BusinessTxnMonitorJob implements Job {
	public void execute(JobExecutionContext context)
		throws JobExecutionException {
		Log.debug("Running BusinessTxnMonitorJob");
		try {
			ApplicareProfilingManager.getInstance().refreshBusinessTxnCache();
		} catch(Throwable e ) {
			Log.printStacktrace(e);
		}
	}
}
