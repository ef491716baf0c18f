/*
 * Schedules SocketDataPersistJob to run every minute from now, but only when socket monitoring is
 * enabled in the Transformer config. It uses the shared StartApplicare.scheduler if one exists,
 * and otherwise creates, starts and stores a new scheduler named by TELMEZO_QUARTZ_NAME first.
 */
package com.telmezo.profiling;

import com.telmezo.aop.agent.Transformer;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.profiling.job.SocketDataPersistJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class AgentSocketManager {
	/**
	 * Built eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static AgentSocketManager instance  = new AgentSocketManager();
	
	public static AgentSocketManager getInstance(){
		return instance;
	}
	
	 public void start(){
		 
		 if(!Transformer.getConfig().socketMonitoringEnabled)
			 return;
		 
		 JobDetail detail = new JobDetail("SocketDataPersistJob","JG",SocketDataPersistJob.class);
		 Trigger trigger = TriggerUtils.makeMinutelyTrigger(1);
	     trigger.setName("SocketDataPersistJob");
	     trigger.setStartTime(new Date());		 
		 
		 try {
		        // Reusing the shared scheduler means the job runs alongside whatever else
		        // StartApplicare has scheduled.
		        if(StartApplicare.scheduler != null)
		        	 StartApplicare.scheduler.scheduleJob(detail, trigger);
		        else{
		        	StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);		
				    try {
				    	// The new scheduler is kept in the static field so later callers find it
				    	// and do not build another.
				    	StartApplicare.scheduler = factory.getScheduler();
						StartApplicare.scheduler.start();
						StartApplicare.scheduler.scheduleJob(detail, trigger);
					} catch (SchedulerException e) {
						e.printStackTrace();
						Log.fatal("Failed to start SocketDataPersistJob Scheduler");			
					}
			    }
			}catch (Throwable e1) {
				e1.printStackTrace();
				Log.error("Failed to schedule SocketDataPersistJob", e1);
		 }
	 }
}
