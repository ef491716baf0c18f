/*
 * Schedules the SQL exception writer job to run every minute on the shared Quartz scheduler stored
 * in StartApplicare's static field. If that field is still null, it builds and starts a scheduler
 * from the configured factory name, stores it back in the field, and schedules there, so whichever
 * caller runs first creates the scheduler.
 */
package com.telmezo.sql.monitors;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class SQLExceptionContextManager {

	private static SQLExceptionContextManager instance = new SQLExceptionContextManager();
	
	public static SQLExceptionContextManager getInstance() {
		return instance;
	}
	
	public void start() {
		String jobName = "SQLExceptionContextWriterJob";
		
		JobDetail job =	new JobDetail(jobName, "JG",  SqlExceptionContextWriterJob.class);
		// Repeats every minute with no end, the first firing at the start time set below.
		Trigger trigger = TriggerUtils.makeMinutelyTrigger(1);
		trigger.setName(jobName);
		trigger.setStartTime(new Date());
		try {
			if(StartApplicare.scheduler != null) {
				// The job name is fixed, so a second start call is rejected by the scheduler and
				// the outer catch only logs it.
				StartApplicare.scheduler.scheduleJob(job, trigger);
			} else {
				StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME) ;
				try {
					StartApplicare.scheduler = factory.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(job, trigger);
				} catch (SchedulerException e1) {	
					e1.printStackTrace();
					Log.fatal("Failed to start Applicare Quartz Scheduler");
				}
			} 
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule SQL monitor job", e);
		}
	}	
}
