/*
 * Schedules the alert jobs on the application's shared Quartz scheduler from one eagerly created
 * singleton. The two notification jobs and the JMX recent-alert mail job fire every minute,
 * starting 15 seconds after start() is called. The monitor job fires at a configurable interval
 * and starts immediately. All are in group "JG", and each trigger is named after its job.
 */
package com.telmezo.alerts.job;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class NotificationManager
{
	private static NotificationManager instance = new NotificationManager();

	public static NotificationManager getInstance()
	{
		return instance;
	}

	public void start()
	{	
		String jobName = "AlertNotificationJob";
		JobDetail adetail = new JobDetail(jobName, "JG", AlertNotificationJob.class);
		Trigger atrigger = TriggerUtils.makeMinutelyTrigger(1);
		atrigger.setName(jobName);
		// The 15-second delay lets the monitor job, which starts at once, run its first checks
		// before the notification jobs first fire.
		atrigger.setStartTime(new Date(System.currentTimeMillis() + 15000));
		
		jobName = "AlertClearanceNotificationJob";
		JobDetail cdetail = new JobDetail(jobName, "JG", AlertClearanceNotificationJob.class);
		Trigger ctrigger = TriggerUtils.makeMinutelyTrigger(1);
		ctrigger.setName(jobName);
		ctrigger.setStartTime(new Date(System.currentTimeMillis() + 15000));
		
		jobName = "AlertMonitorJob";
		JobDetail mdetail = new JobDetail(jobName, "JG", AlertMonitorJob.class);
		//Monitor interval could be set as property
		Long interval = ApplicareProperties.getLong("applicare.alertMonitorJobInterval", 1L);
		Trigger mtrigger = TriggerUtils.makeMinutelyTrigger(interval.intValue());
		mtrigger.setName(jobName);
		mtrigger.setStartTime(new Date());

		jobName = "NotificationJob";
		JobDetail ndetail = new JobDetail(jobName, "JG", NotificationJob.class);
		Trigger ntrigger = TriggerUtils.makeMinutelyTrigger(1);
		ntrigger.setName(jobName);
		ntrigger.setStartTime(new Date(System.currentTimeMillis() + 15000));

		try
		{
			// All are scheduled in one try block, so an exception on an earlier call skips
			// the later ones; the error is only logged.
			StartApplicare.scheduler.scheduleJob(adetail, atrigger);
			StartApplicare.scheduler.scheduleJob(cdetail, ctrigger);
			StartApplicare.scheduler.scheduleJob(mdetail, mtrigger);
			StartApplicare.scheduler.scheduleJob(ndetail, ntrigger);
		} 
		catch (Throwable e)
		{
			Log.error("Failed to schedule alert notification job", e);
		}
	}
}
