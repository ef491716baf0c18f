/*
 * Quartz job, fired each minute by SnmpAlertManager, that runs checkValue on every registered
 * monitor in turn and reports the run to ServiceStatusManager.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.services.ServiceStatusManager;

import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SnmpAlertJob implements Job
{
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
            try {
                SnmpAlertManager manager = SnmpAlertManager.getInstance();
                
                // The set is null until startUp has run, and the loop then throws and the run is
                // reported as failed. An exception escaping one monitor also skips the monitors
                // after it.
                Set<Monitor> list = manager.getMonitors();
                for(Monitor monitor:list) {
                    monitor.checkValue();
                }
                
                ServiceStatusManager.getInstance().executed("SNMP Alerts Service");
            }
            catch (Exception e) 
            {
                ServiceStatusManager.getInstance().failed("SNMP Alerts Service", e.getMessage());
			} 
    }
}
