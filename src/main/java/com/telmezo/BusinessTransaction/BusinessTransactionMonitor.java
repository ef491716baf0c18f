/*
 * Schedules BusinessTransactionCountMonitorJob to run once a minute, starting now, on the
 * application's shared Quartz scheduler. If StartApplicare.scheduler is still null, a scheduler is
 * built from the name in ApplicareProperties.TELMEZO_QUARTZ_NAME, started and stored there for
 * later callers. Scheduling failures are logged and never thrown to the caller.
 */
package com.telmezo.BusinessTransaction;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class BusinessTransactionMonitor {

	private static BusinessTransactionMonitor instance = new BusinessTransactionMonitor();

	public static BusinessTransactionMonitor getInstance(){
		return instance;
	}

	public void start(){
		
		String jobName = "BusinessTransactionCountMonitorJob";
		// 1. define the job and tie it to our BusinessTransactionCountMonitorJob class
		JobDetail ctJob = new JobDetail(jobName, "JG", BusinessTransactionCountMonitorJob.class);
		// 4. Create a trigger
		Trigger cTrigger = TriggerUtils.makeMinutelyTrigger(1);
		cTrigger.setName(jobName);
		// 5. Set the job to run now
		cTrigger.setStartTime(new Date());
		try {
			// 6. Schedule the job
			if(StartApplicare.scheduler != null){
				StartApplicare.scheduler.scheduleJob(ctJob, cTrigger);
			}else{
				StdSchedulerFactory sf = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
				try {
					// The new scheduler is stored in the shared field before it is started, so
					// other code sees the same instance.
					StartApplicare.scheduler = sf.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(ctJob, cTrigger);
				} catch (SchedulerException e) {
					Log.error("Failed to schedule Business Transaction Count Monitor job", e);
				}				
			}
		} catch (Throwable t) {
			Log.error("Failed to schedule Business Transaction Count Monitor job", t);
		}
	}

}
