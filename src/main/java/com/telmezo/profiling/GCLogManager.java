/*
 * Schedules GCLogcollectorJob to run once a minute on the shared Quartz scheduler held in
 * StartApplicare.scheduler, creating and starting that scheduler first if no other manager has
 * done so. Callers use the single eagerly built instance from getInstance and call start once. A
 * second start would register a job with the same name and group again, which Quartz refuses; that
 * error is caught and only logged.
 */
package com.telmezo.profiling;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.jvm.job.GCLogcollectorJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class GCLogManager {
	private static GCLogManager instance = new GCLogManager();

	public static GCLogManager getInstance() {
		return instance;
	}

	public GCLogManager() {

	}

	public void start() {
		// Polling for GC Logs
		JobDetail gcJob = new JobDetail("GCLogcollectorJob", "JG", GCLogcollectorJob.class);

		Trigger gcTrigger = TriggerUtils.makeMinutelyTrigger(1);
		gcTrigger.setName("GCLogcollectorJob");
		gcTrigger.setStartTime(new java.util.Date());

		try {
			// Reusing an existing scheduler keeps this job on the same Quartz instance as the
			// other managers' jobs.
			if (StartApplicare.scheduler != null) {
				StartApplicare.scheduler.scheduleJob(gcJob, gcTrigger);
			} else {
				StdSchedulerFactory arcQFact = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);

				try {
					StartApplicare.scheduler = arcQFact.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(gcJob, gcTrigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start GCLogcollectorJob Scheduler");
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule GCLogcollectorJob", e);
		}

	}
}
