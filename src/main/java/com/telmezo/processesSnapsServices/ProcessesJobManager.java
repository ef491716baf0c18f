/*
 * Registers the process-snapshot job with Quartz so that it fires every minute, starting now. It
 * uses the application-wide scheduler in StartApplicare.scheduler. If that scheduler does not
 * exist yet, one is built from the named factory, started and stored back in the shared field so
 * later callers reuse it. Any failure is only logged.
 */
package com.telmezo.processesSnapsServices;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class ProcessesJobManager {
	private static ProcessesJobManager instance = new ProcessesJobManager();
	
	public static ProcessesJobManager getInstance() {
		return instance;
	}

	public void start() {
		String jobName = "ProcessesSnapJob";
		
		// The job and the trigger share the name ProcessesSnapJob in group JG, so Quartz rejects a
		// second scheduling on the same scheduler, and that error lands in the log.
		JobDetail detail = new JobDetail(jobName, "JG", ProcessesSnapJob.class);

		Trigger trigger = TriggerUtils.makeMinutelyTrigger(1);
		trigger.setName(jobName);
		trigger.setStartTime(new Date());
		
		try {
			if (StartApplicare.scheduler != null) {
				StartApplicare.scheduler.scheduleJob(detail, trigger);
			} else {
				StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
				
				try {
					StartApplicare.scheduler = factory.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(detail, trigger);
				} catch (SchedulerException e) {
					Log.error("Failed to schedule Processes Snapshot job", e);
				}
			}
		} catch (Throwable e) {
			Log.error("Failed to schedule Processes Snapshot job", e);
		}
	}
}
