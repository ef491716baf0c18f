/*
 * Singleton that schedules JdbcConnectionContextWriterJob in group JG to run every ten minutes
 * from now. It uses the scheduler shared through StartApplicare.scheduler, creating and starting
 * that scheduler from the configured Quartz name when no other component has done so yet.
 */
package com.telmezo.jdbc.monitors;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class JdbcConnectionContextJobManager {
	
	private static JdbcConnectionContextJobManager instance = new JdbcConnectionContextJobManager();

	public static JdbcConnectionContextJobManager getInstance(){
		return instance;
	}

	public void start() {

		String jobName = "JdbcConnectionContextWriterJob";
		JobDetail detail = new JobDetail(jobName, "JG", JdbcConnectionContextWriterJob.class);

		// The trigger repeats indefinitely and takes the job's name, so a second start call fails
		// on the duplicate name and the outer catch only logs it.
		Trigger trigger = TriggerUtils.makeMinutelyTrigger(10);
		trigger.setName(jobName);
		trigger.setStartTime(new Date());

		try {
			if(StartApplicare.scheduler != null){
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
			Log.error("Failed to schedule JDBC monitor job", e);
		}

	}

}
