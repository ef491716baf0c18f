/*
 * Registers a job with a Quartz scheduler that writes collection context data once a minute,
 * starting now. It reuses the scheduler held in a static field of StartApplicare. When that field
 * is null, it builds, starts and stores a new scheduler so later callers share it.
 */
package com.telmezo.collection.monitors;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class CollectionContextJobManager {

	private static CollectionContextJobManager instance = new CollectionContextJobManager();
	
	public static CollectionContextJobManager getInstance(){
		return instance;
	}
	
	public void start() {
		String jobName = "CollectionContextWriterJob";

		// schedule as job to repeat every minute
		JobDetail job = new JobDetail(jobName, "JG", CollectionContextWriterJob.class);
		Trigger trigger = TriggerUtils.makeMinutelyTrigger(1); // every minute
		trigger.setName(jobName);
		trigger.setStartTime(new Date());
		try {
			// A second call schedules the same job name and group again, which Quartz rejects.
			// That error is caught by the Throwable handler and is only logged.
			if(StartApplicare.scheduler != null){
				StartApplicare.scheduler.scheduleJob(job, trigger);
			}else{
				StdSchedulerFactory factory = new StdSchedulerFactory(
						ApplicareProperties.TELMEZO_QUARTZ_NAME);
				try {
					StartApplicare.scheduler = factory.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(job, trigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start Applicare Quartz Scheduler");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule collections monitor job", e);
		}
	}
}
