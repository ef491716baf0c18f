/*
 * Schedules IntelliTraceConfigurationCheckJob to fire once, immediately, on the shared Quartz
 * scheduler in StartApplicare.scheduler, creating and starting that scheduler if it is still null.
 * The job deletes itself after a successful run, so start can schedule it again later under the
 * same name. While an earlier registration is still present, another start fails, and that failure
 * is only logged.
 */
package com.telmezo.profiling;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class IntelliTraceConfigurationCheckManager {
	private static IntelliTraceConfigurationCheckManager instance = new IntelliTraceConfigurationCheckManager();

	public static IntelliTraceConfigurationCheckManager getInstance() {
		return instance;
	}

	public IntelliTraceConfigurationCheckManager() {

	}

	public void start() {
		// Fetch configuration
		JobDetail intellitraceConfigCheckJob = new JobDetail("IntelliTraceConfigurationCheckJob", "JG",
				IntelliTraceConfigurationCheckJob.class);

		// Zero repeats at a zero interval, so the trigger fires exactly once, at the start time
		// set below.
		Trigger intellitraceConfigCheckTrigger = TriggerUtils.makeImmediateTrigger(0, 0);
		intellitraceConfigCheckTrigger.setName("IntelliTraceConfigurationCheckJob");
		intellitraceConfigCheckTrigger.setStartTime(new java.util.Date());

		try {
			if (StartApplicare.scheduler != null) {
				StartApplicare.scheduler.scheduleJob(intellitraceConfigCheckJob, intellitraceConfigCheckTrigger);
			} else {
				// All managers here build the factory from TELMEZO_QUARTZ_NAME, so the first one
				// to run creates the scheduler that the others then reuse.
				StdSchedulerFactory arcQFact = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);

				try {
					StartApplicare.scheduler = arcQFact.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(intellitraceConfigCheckJob, intellitraceConfigCheckTrigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start IntelliTrace Configuration CheckJob Scheduler");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule intellitrace packages writer job", e);
		}
	}
}
