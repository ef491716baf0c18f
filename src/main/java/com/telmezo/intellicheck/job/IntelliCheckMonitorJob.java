/*
 * A Quartz job that runs every monitor listed under "monitors" in its job data map. It reports the
 * run to ServiceStatusManager as "IntelliCheck Monitor": executed if no monitor threw, or failed
 * with the gathered messages.
 */
package com.telmezo.intellicheck.job;

import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;
import com.telmezo.services.ServiceStatusManager;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntelliCheckMonitorJob implements Job{

    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            Log.debug("Running IntelliCheck Monitor Job");
            List<BaseIntelliCheckMonitor> monitors = (List<BaseIntelliCheckMonitor>)jec.getJobDetail().getJobDataMap().get("monitors");
            String errors="";
            // When no list is present, nothing is run and no status is reported.
            if (monitors!=null){
                for (BaseIntelliCheckMonitor monitor:monitors){
                    // Each monitor has its own try, so one failure does not stop the rest.
                    // Messages are joined with ", ", including after the last one.
                    try{
                        monitor.execute();
                    }catch(Exception e){
                        errors+=e.getMessage()+", ";
                    }
                }
                // An exception with a null message still appends "null, ", so the run is still
                // reported as failed.
                if (errors.length()==0){
                    ServiceStatusManager.getInstance().executed("IntelliCheck Monitor");
                }else{
                    ServiceStatusManager.getInstance().failed("IntelliCheck Monitor",errors);
                }
                Log.debug("Completed IntelliCheck Monitor Job");
            }
        }catch (Throwable t){
            Log.error("Intellicheck job failed",t);
            ServiceStatusManager.getInstance().failed("IntelliCheck Monitor", t.getMessage());
        }
  }
}
