/*
 * Quartz job that gathers stored alerts and emails them. It reads the timestamp that
 * SnmpAlertManager.sendAlert put in the job data, loads the alerts for it from the DAO, and looks
 * up one description per distinct OID. It sends the batch by email when alerting is switched on.
 * Success, or the failure message, is reported to ServiceStatusManager.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.services.ServiceStatusManager;
import com.telmezo.snmp.alerts.notifications.EmailNotifier;
import com.telmezo.snmp.dao.SnmpAlertDao;
import com.telmezo.snmp.dao.SnmpAlertDaoImpl;
import com.telmezo.snmp.dao.SnmpOIDDescriptionDao;
import com.telmezo.snmp.dao.SnmpOIDDescriptionDaoImpl;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class NotificationJob implements Job
{
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
    	try
    	{
	        Log.logMessage("Running SNMP notifier job", Log.DEBUG);
	
	        SnmpAlertDao snmpAlertDao = new SnmpAlertDaoImpl();
	        SnmpOIDDescriptionDao snmpOIDDescriptionDao = new SnmpOIDDescriptionDaoImpl();
	
	        // Timestamp of the alert that caused this job to be scheduled.
	        long timestamp = context.getJobDetail().getJobDataMap().getLong("timestamp");
	
	        List<SnmpAlert> alerts = snmpAlertDao.getAlerts(timestamp);
	        Map<String, String> descriptions = new HashMap<String, String>();
	
	        for (SnmpAlert alert : alerts)
	        {
	            String oid = alert.getOid();
	            // Caches each OID's description, so a batch with many alerts on one OID makes only
	            // one lookup.
	            if (!descriptions.containsKey(oid))
	            {
	                String desc = snmpOIDDescriptionDao.getDescription(oid);
	                descriptions.put(oid, desc);
	            }
	        }
	
	        Log.logMessage("Number of alert " + alerts.size(), Log.DEBUG);
	
	        // Fixed to mail, so the email branch is the only one ever taken.
	        String alertType = "mail";
	
	        String alertOn = ApplicareProperties.get("applicare.alertOn");
	        // When this property is absent or not 1, alerts are still loaded and described, but
	        // nothing is sent.
	        if (alertOn != null && (alertOn.equalsIgnoreCase("1")))
	        {
	            if (alertType.equals("mail"))
	            {
	                EmailNotifier sendType = new EmailNotifier();
	                sendType.sendNotifications(alerts, descriptions);
	            }
	        }
	        ServiceStatusManager.getInstance().executed("SNMP Alerts Notification Service");
    	}
    	catch (Exception e) 
    	{
            // Any exception, including one from the DAOs or the notifier, is reported as a failure
            // and not rethrown to Quartz.
            ServiceStatusManager.getInstance().failed("SNMP Alerts Notification Service", e.getMessage());
		}
    }
}
