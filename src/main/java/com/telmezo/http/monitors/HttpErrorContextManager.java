/*
 * Schedules the HTTP error writer job to run once a minute from now on the application's shared
 * Quartz scheduler. If StartApplicare holds no scheduler yet, it first creates one from the named
 * factory configuration, starts it and stores it there.
 */
package com.telmezo.http.monitors;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class HttpErrorContextManager {
	
	private static HttpErrorContextManager instance = new HttpErrorContextManager();
	
	public static HttpErrorContextManager getInstance(){
		return instance;
	}
	
	public void start() {

		String jobName = "HttpErrorContextWriterJob";
		JobDetail detail = new JobDetail(jobName, "JG", HttpErrorContextWriterJob.class);
		// Repeats every minute with no end, and the trigger takes the same name as the job in
		// group JG.
		Trigger trigger = TriggerUtils.makeMinutelyTrigger(1);

		trigger.setName(jobName);
		trigger.setStartTime(new Date());
		try {
			if (StartApplicare.scheduler != null) {
				// A second start() reuses the same job name, and the scheduler's rejection of it
				// ends up in the Throwable handler below.
				StartApplicare.scheduler.scheduleJob(detail, trigger);
			} else {

				StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
				try {
					StartApplicare.scheduler = factory.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(detail, trigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start Applicare Quartz Scheduler");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule http monitor job", e);
		}
	
}

}
