/*
 * Quartz job listener that only writes lines through Log: some before a job runs, one if a trigger
 * listener vetoes it, and some after it finishes. It keeps no state between calls, so one instance
 * can serve many jobs.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.utils.Log;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class ApplicareQuartzSchedulerJobListener implements JobListener {

    /**
     * Quartz identifies listeners by this name, so every instance of the class reports the same
     * name.
     */
    public String getName() {
        return getClass().getName();
    }

      String prefix="ApplicareQuartSchedulerJobListener "; 
    public void jobToBeExecuted(JobExecutionContext context) {  // job is about to executed
      String JobName = context.getJobDetail().getName();
       
       Log.logMessage(JobName + "is about to be executed",Log.INFO);
       Log.logMessage(JobName+"is about to be executed"+0);
       Log.logMessage(context.getFireTime()+" is about to be executed"+0);
    }

    public void jobExecutionVetoed(JobExecutionContext context) { // job execution is Vetoed by Trigger Listener
        String JobName = context.getJobDetail().getName();
      Log.logMessage(   JobName+" was vetoed and not executed()"+0);
    }

    /**
     * The fire time is logged on every completion, whether or not the job threw.
     */
    public void jobWasExecuted(JobExecutionContext context,JobExecutionException jobException) { // job executed
        String JobName = context.getJobDetail().getName();
        Log.logMessage(context.getFireTime()+"",Log.DEBUG);
        // A non-null jobException means the job threw; its message and error code are logged in
        // place of the success line.
        if (jobException != null) {
        	Log.logMessage("Exception : "+ jobException.getMessage(),Log.FATAL);
        	Log.logMessage("Exception : "+ jobException.getErrorCode(),Log.INFO);
        	Log.logMessage("Exception : "+ jobException.getErrorCode(),Log.DEBUG);
        } else {
          Log.logMessage(JobName + " was successfully executed  : ",Log.DEBUG);
        }
    }

}
