/*
 * Singleton that registers two repeating Quartz jobs in group JG, both starting immediately:
 * InstrumentationPackagesWriterJob every minute and UEMConfigurationUpdateJob every ten minutes.
 * It reuses StartApplicare.scheduler when that is already set. Otherwise it creates the scheduler
 * from the configured Quartz name, stores it in that static field and starts it before scheduling.
 */
package com.telmezo.intellitrace.job;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.rem.UEMConfigurationUpdateJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class IntellitraceManager {
	
	private static IntellitraceManager instance = new IntellitraceManager();

	public static IntellitraceManager getInstance(){
		return instance;
	}
	
	public void start() {
		
		// This job name and the group JG must match the ones InstrumentationPackagesWriterJob
		// passes to deleteJob when it removes itself.
		String jobName = "InstrumentationPackagesWriterJob";
        JobDetail detail = new JobDetail(jobName, "JG", InstrumentationPackagesWriterJob.class);
        Trigger trigger = TriggerUtils.makeMinutelyTrigger(1);
        
        trigger.setName(jobName);
        trigger.setStartTime(new Date());
        
        String uEMJobName = "UEMConfigurationUpdateJob";
        JobDetail uEMdetail = new JobDetail(uEMJobName, "JG", UEMConfigurationUpdateJob.class);
        Trigger uEMtrigger = TriggerUtils.makeMinutelyTrigger(10);
        
        uEMtrigger.setName(uEMJobName);
        uEMtrigger.setStartTime(new Date());

        try {
			if(StartApplicare.scheduler != null){
				// If the first job is already registered, scheduleJob throws and the second job is
				// skipped; the outer catch only logs it.
				StartApplicare.scheduler.scheduleJob(detail, trigger);
				StartApplicare.scheduler.scheduleJob(uEMdetail, uEMtrigger);
			} else {
        		StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
        	 		
        	 	try {
					// The static field is set before start, so other managers that run start
					// afterwards reuse this scheduler instead of creating another.
					StartApplicare.scheduler = factory.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(detail, trigger);
					StartApplicare.scheduler.scheduleJob(uEMdetail, uEMtrigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start Applicare Quartz Scheduler");
				}
        	 	
			}
        } catch (Throwable e) {
        	e.printStackTrace();
            Log.error("Failed to schedule intellitrace packages writer job", e);
        }
    }

}
