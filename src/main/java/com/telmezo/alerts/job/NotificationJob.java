/*
 * Sends email for recent alerts that have not yet been notified, when alerting is switched on, and
 * reports the outcome to ServiceStatusManager under the name "JMX Alerts Notification Service". It
 * marks alerts notified before sending, so each fetched batch is handed to the notifier at most
 * once.
 */
package com.telmezo.alerts.job;

import com.telmezo.alerts.dao.RecentAlertsDaoImpl;
import com.telmezo.alerts.domain.Alert;
import com.telmezo.alerts.notifications.EmailNotifier;
import com.telmezo.alerts.notifications.Notifier;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.services.ServiceStatusManager;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class NotificationJob implements Job
{	
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		Log.debug("Running notifier job");
		try
		{
			RecentAlertsDaoImpl recentAlertsDao = new RecentAlertsDaoImpl();
			List<Alert> alerts = recentAlertsDao.getUnNotifiedAlerts();
			
			// Called right after the fetch and before any sending, whether or not alerting is on.
			recentAlertsDao.updateNotified(alerts);
			
			Log.debug("Number of alert "+alerts.size());
						
			String alertType = "mail";
			String alertOn = ApplicareProperties.get("applicare.alertOn");
			
			// Alerting is on only when applicare.alertOn is "1"; the type is fixed to "mail", so
			// an EmailNotifier is always used.
			if(alertOn != null && alertOn.equalsIgnoreCase("1") && alerts.size() > 0) 
			{
				Notifier sendType =null;
				if(alertType.equals("mail")) 
				{
					sendType =new EmailNotifier();
				}
				
				sendType.sendNotifications(alerts); 
			 		
			}
			
			ServiceStatusManager.getInstance().executed("JMX Alerts Notification Service");			
			
		} 
		catch (RuntimeException e)
		{
			// Only runtime exceptions are reported as failures; the success call above is then
			// skipped.
			ServiceStatusManager.getInstance().failed("JMX Alerts Notification Service", e.getMessage());
		}
	}
}
