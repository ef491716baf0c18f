/*
 * Schedules one Quartz job, IntelliCheckMonitorJob, that runs once a minute and receives the
 * configured monitor list through its job data map. getInstance lazily creates one shared manager.
 * startUp reads the application-wide scheduler from StartApplicare, so that scheduler must exist
 * before startUp is called. Any scheduling failure, such as a bad cron expression or an existing
 * job with the same name and group, is rethrown as an unchecked exception.
 */
package com.telmezo.intellicheck;

import com.telmezo.intellicheck.job.IntelliCheckMonitorJob;
import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;

/**
 * A manager class that is responsible for scheduling the job that actually does monitoring. 
 *
 */
public class IntelliCheckMonitorManager {
	
	private static final String JOB_GROUP = "IntelliCheck";
	private static final String JOB_NAME = "IntelliCheck_Monitor";
	private static IntelliCheckMonitorManager instance;

	private IntelliCheckMonitorManager() {
	}
	
	public static IntelliCheckMonitorManager getInstance() {
		if (instance == null) {
			instance = new IntelliCheckMonitorManager();
		}
		return instance;
	}
	
	public void startUp() {
		Scheduler scheduler = StartApplicare.scheduler;
		List<BaseIntelliCheckMonitor> monitors = ConfiguredMonitors.getMonitors();

		JobDetail jobDetail = new JobDetail(JOB_NAME, JOB_GROUP,
				IntelliCheckMonitorJob.class);
		// The list reaches each run through the job data map under the key "monitors".
		jobDetail.getJobDataMap().put("monitors", monitors);
		Trigger trigger = null;
		try {
			// fires at second 10 of every minute
			trigger = new CronTrigger(JOB_NAME, JOB_GROUP, "10 * * * * ?");
			// Starting now means the first firing is the next tenth second of a minute: a start at
			// 12:00:30 first fires at 12:01:10.
			trigger.setStartTime(new Date(System.currentTimeMillis()));
			scheduler.scheduleJob(jobDetail, trigger);
			Log.logMessage("IntelliCheck Monitor Job scheduled...",
					Log.DEBUG);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
