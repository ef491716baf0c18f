/*
 * Quartz scheduler listener that writes scheduling events to Log and keeps no state. Job and
 * trigger events log names. Pause and resume events fall back to the group name when the name
 * argument is null, and some log nothing for a single name. Error and shutdown events log fixed
 * messages.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.utils.Log;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

public class ApplicareReportQuartzSchedulerListener implements SchedulerListener {

   String prefix="ApplicareReportQuartzSchedulerListener ";
 
    /**
     * Start and end marker lines bracket the job name, trigger name, start time and next fire time
     * so that the block reads as one entry in the log.
     */
    public void jobScheduled(Trigger trigger) {
    	String jobName=trigger.getJobName();
    	Log.logMessage("Start of Information about scheduled Job and its associated trigger. ",Log.DEBUG);
    	Log.logMessage(jobName + " is scheduled with trigger " + trigger.getName(),Log.DEBUG);
    	Log.logMessage("Trigger Start at "+trigger.getStartTime(),Log.DEBUG);
    	                  
    	Log.logMessage("Trigger will be fire  at "+trigger.getNextFireTime(),Log.DEBUG);
    	Log.logMessage("End of Information about scheduled Job and its associated trigger. ",Log.DEBUG);
    	
    }

    public void jobUnscheduled(String triggerName,String triggerGroup) {
      // A null trigger name means no single trigger is named, so the group name is logged in its
      // place.
      if(triggerName==null)
       {
    	   Log.logMessage(triggerGroup + " is being unscheduler",Log.DEBUG);
       }
       else
       {
    	 Log.logMessage(triggerName + " is being unscheduler",Log.DEBUG);
    	 Log.logMessage(triggerName+ " is being unscheduler",Log.DEBUG);
       }
        
    }

    /**
     * Logs the job name of the trigger that will not fire again.
     */
    public void triggerFinalized(Trigger trigger) {
        String jobName = trigger.getJobName();
        Log.logMessage("Trigger is finished for " + jobName,Log.DEBUG);
    }

  
    public void triggersPaused(String triggerName,	String triggerGroup) {
    	// Quartz passes a null trigger name when a whole group is paused; a single paused trigger
    	// produces no log line here.
    	if(triggerName==null)
    	{
    		Log.logMessage(triggerGroup + " is being paused",Log.DEBUG);
    	}
    }


    public void triggersResumed(String triggerName,	String triggerGroup)
    {
      	// A null name marks a group resume; otherwise the single trigger name is logged.
      	if(triggerName==null)
    	{
    		Log.logMessage(triggerGroup + " is now resuming",Log.DEBUG);
    	}
    	else
    		Log.logMessage(triggerName+ " is now resuming",Log.DEBUG);
    }

	public void jobsPaused(String jobName,String jobGroup) {
			// A null jobName marks a group-wide pause, so the group name is logged instead.
			if(jobName==null)
	    	{
	    		Log.logMessage(jobGroup + " is pausing",Log.DEBUG);
	    	}
	    	else
	    		Log.logMessage(jobName + " is pausing",Log.DEBUG);
	}

	public void jobsResumed(String jobName,String jobGroup) {
      // Only group-level resumes, where jobName is null, reach the log.
      if(jobName==null)
    	{
    		Log.logMessage(jobGroup + " is now resuming"+0);
    	}
	}

	public void schedulerError(String msg,SchedulerException cause) {
		// cause must not be null here, because its underlying exception is read and appended
		// directly after msg.
		Log.logMessage("SchedulerException  :Report Scheduler can't proceed"+msg+cause.getUnderlyingException(),Log.FATAL);
		
	} 

public void schedulerShutdown() {
	Log.logMessage("Scheduler is being shutdown : Report Scheduler can't proceed :",Log.INFO);
	Log.logMessage("Scheduler is being shutdown : Report Scheduler can't proceed :",Log.DEBUG);
	
}
    

	/**
	 * The further events of the Quartz 1.8 listener are logged like the ones above.
	 */
	public void jobAdded(JobDetail jobDetail) {
		Log.logMessage(jobDetail.getName() + " is added",Log.DEBUG);
	}

	public void jobDeleted(String jobName,String jobGroup) {
		Log.logMessage(jobName + " of " + jobGroup + " is deleted",Log.DEBUG);
	}

	public void schedulerInStandbyMode() {
		Log.logMessage("Scheduler is in standby mode",Log.DEBUG);
	}

	public void schedulerStarted() {
		Log.logMessage("Scheduler is started",Log.DEBUG);
	}

	public void schedulerShuttingdown() {
		Log.logMessage("Scheduler is shutting down",Log.DEBUG);
	}
}
