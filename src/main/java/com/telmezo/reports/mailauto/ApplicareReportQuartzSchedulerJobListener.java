/*
 * Quartz job listener that logs a job before it runs, when a trigger listener vetoes it, and after
 * it finishes. The after-run entry reports either the JobExecutionException or success. It holds
 * no per-job state, so one instance can serve many jobs.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.utils.Log;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class ApplicareReportQuartzSchedulerJobListener implements JobListener {

      String prefix="ApplicareReportQuartzSchedulerJobListener "; 

      /**
       * Quartz identifies listeners by this name, so every instance of the class reports the same
       * name.
       */
      public String getName() {
          return getClass().getName();
      }
      
      
    public void jobToBeExecuted(JobExecutionContext context) {  // job is about to executed
    	String JobName = context.getJobDetail().getName();
       
       Log.logMessage(JobName + "is about to be executed",Log.INFO);
       Log.logMessage(JobName+"is about to be executed",Log.DEBUG);
       Log.logMessage(context.getFireTime()+" is about to be executed",Log.DEBUG);
    }

    public void jobExecutionVetoed(JobExecutionContext context) { // job execution is Vetoed by Trigger Listener
        String JobName = context.getJobDetail().getName();
      Log.logMessage(   JobName+" was vetoed and not executed()",Log.DEBUG);
    }

    public void jobWasExecuted(JobExecutionContext context,JobExecutionException jobException) { // job executed
        String JobName = context.getJobDetail().getName();
        // The fire time is logged on every completion, whether or not the job threw.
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
