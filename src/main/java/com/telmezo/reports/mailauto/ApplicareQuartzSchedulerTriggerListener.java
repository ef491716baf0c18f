/*
 * Quartz trigger listener that logs each firing, misfire and completion by trigger name and never
 * stops a job from running.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.utils.Log;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class ApplicareQuartzSchedulerTriggerListener implements TriggerListener {
    
 
    String prefix="ApplicareQuartSchedulerJobListener ";

    /**
     * Quartz identifies listeners by this name, so every instance reports the same one.
     */
    public String getName() {
        return getClass().getName();
    }

    public void triggerFired(Trigger trigger,JobExecutionContext context) {
        String triggerName = trigger.getName();
        Log.logMessage(triggerName + " was fired",Log.DEBUG);
    }

    /**
     * Quartz asks this after triggerFired and before the job runs. Returning false lets the job
     * proceed every time.
     */
    public boolean vetoJobExecution(Trigger trigger,	JobExecutionContext context) {
        String triggerName = trigger.getName();
        Log.logMessage(triggerName+ " was not vetoed",Log.DEBUG);
        return false;
    }

    public void triggerMisfired(Trigger trigger) {
        String triggerName = trigger.getName();
        Log.logMessage(triggerName + " misfired",Log.DEBUG);
    }

    /**
     * Only the trigger name is logged; the context and instruction code are not read.
     */
    public void triggerComplete(Trigger trigger,JobExecutionContext context,	int triggerInstructionCode) {
        String triggerName = trigger.getName();
        Log.logMessage(triggerName + " is complete",Log.DEBUG);
    }

}
