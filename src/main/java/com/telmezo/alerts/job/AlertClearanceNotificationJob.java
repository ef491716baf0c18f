/*
 * Sends clearance notifications for alerts that AlertQueueManager reports as pending clearance, at
 * most once per configured number of minutes. Each run holds a class-wide lock and returns early
 * if the throttle window since the last non-empty batch is still open. Otherwise it drops alerts
 * in blackout using AlertNotificationJob.getAlertsNotInBlackOut and fills in each alert's host. It
 * then optionally runs a configured custom AlertAction, runs the email, execute and command
 * actions, and marks the alert cleared. The lock, the last-check time and the cached class loader
 * are static, so every instance Quartz creates shares them.
 */
package com.telmezo.alerts.job;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.notifications.AlertAction;
import com.telmezo.alerts.notifications.CommandAction;
import com.telmezo.alerts.notifications.EmailAction;
import com.telmezo.alerts.notifications.ExecuteAlertAction;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AlertClearanceNotificationJob implements Job
{

	/**
	 * Quartz creates a new job instance for each firing, so this shared static lock is what
	 * serializes overlapping runs of this job.
	 */
	private static Object lock = new Object();

	/**
	 * Time in milliseconds of the last run that found pending alerts; starting at 0 means the
	 * first run is never throttled.
	 */
	private static long lastCheck = 0;
	
	private static ClassLoader loader = null;

	@SuppressWarnings( { "unchecked" })
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		/*
		 * The AlertQueueDao instance for CRUD operations on AlertQueue objects.
		 */
		AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();
		Log.debug("Running alert clearance notifier job");
		synchronized (lock)
		{
			try
			{
				// Throttle window in minutes, read from
				// applicare.alertClearanceNotificationDuration; a missing or non-numeric value
				// falls back to 3 in the catch below.
				int minTime = 0;
				
				try
				{
					minTime = Integer.parseInt(ApplicareProperties.get("applicare.alertClearanceNotificationDuration"));
				} catch (Exception e)
				{
					minTime = 3;
				}
				
				// Example: with minTime 3 the window is 180000 ms, so with a one-minute trigger
				// the runs about one and two minutes after a non-empty batch return here, and the
				// run about three minutes later proceeds.
				if(lastCheck + 60000 * minTime > System.currentTimeMillis())
				{
					return;
				}
				
				List<AlertQueue> alerts = AlertQueueManager.getInstance().getPendingClearance();
				
				Log.info("Number of alerts pending clearance "+alerts.size());
				
				if (alerts.size() > 0)
				{
					// Stamped only when alerts were found, so runs with nothing pending never push
					// back the next check.
					lastCheck = System.currentTimeMillis();
				}
				
				// Remove the alerts in blackout mode
				alerts = AlertNotificationJob.getAlertsNotInBlackOut(alerts);
				
				for (AlertQueue alert : alerts)
				{
					try
					{
						
						// Only for server availability alert
						if("SERVER_AVAILABILITY_ALERT".equals(alert.getSubsystem()))
						{
							ServerAvailabilityConfigDao dao = new ServerAvailabilityConfigDaoImpl();
							
							alert.setHost(dao.getHost(alert.getServer()));
						}
						else
						{
							ServerDao serverDao = new ServerDaoImpl();
							ServerInfo server = serverDao.findServer(alert.getServer());
							
							if(server != null)
							{
								alert.setHost(server.getAddress());
							}
						}
						
						String customAlert = ApplicareProperties.get("applicare.custAlertClass");
						if(customAlert != null && customAlert.trim().length() > 0)
						{
							try 
							{
								// The loader is built once over every file in
								// APPLICARE_HOME/server/ext, with this class's loader as parent,
								// and then cached in the static field; if the directory is absent
								// it stays null and building is tried again for the next alert.
								if(loader == null)
								{
									String ext = ApplicareProperties.APPLICARE_HOME + "/server/ext";
									File dir = new File(ext);

									if(dir.exists() && dir.isDirectory())
									{
										File[] files = dir.listFiles();
										
										ArrayList<URL> jars = new ArrayList<URL>();
										
										for(File f : files)
										{
											jars.add(f.toURL());
										}
										
										loader = URLClassLoader.newInstance(jars.toArray(new URL[0]), this.getClass().getClassLoader());
									}
								}
								
								/*
								 * Below code is to execute the custom alert class
								 * configured in the properties
								 */
								Class<?> clazz = Class.forName(customAlert, true, loader != null ? loader : this.getClass().getClassLoader());
						        // The configured class must implement AlertAction and have a
						        // public no-argument constructor; any failure here is caught and
						        // logged below, and the standard actions still run.
						        Class<? extends AlertAction> runClass = clazz.asSubclass(AlertAction.class);
						        Constructor<? extends AlertAction> ctor = runClass.getConstructor();
						        Log.debug("Executing custom alert class: "+customAlert);
						        AlertAction cmAction = ctor.newInstance();
						       		       
						        cmAction.processAlert(alert);
			
							} 
							catch (Exception e)
							{
								e.printStackTrace();
								
								Log.error("Failed to execute custom alert processor.", e);
							}

						}
						
						/*
						 * Below code is to send the alert through
						 * email, script and command actions.
						 */
						
						ServerDao serverDao = new ServerDaoImpl();
						ServerInfo serverInfo = serverDao.findServer(alert.getServer());
						// Email recipients are chosen from the server's apps; an empty string is
						// passed when no server with this name is configured.
						AlertAction action = new EmailAction(serverInfo == null ? "" : serverInfo.getApps(), alert.getSubsystem(), alert.getServer());
						action.processAlert(alert);
						
						action = new ExecuteAlertAction();
						action.processAlert(alert);
						
						action = new CommandAction();
						action.processAlert(alert);
		       
						
						// Reached only when every action above returned normally; an exception
						// skips this, leaving the alert pending so a run after the throttle window
						// tries it again.
						alertQueueDao.markCleared(alert);
					} 
					catch (Exception e)
					{
						// Need to get rid of this log and update the database so some
						// notification is done. Otherwise we will never send notification and
						// eventually block the clearance process. Update the reason why not sent
						Log.error("Failed to send notification for alert", e);
					}
				}
			} 
			catch (Exception e)
			{
				Log.error("Failed to execute notifier job", e);
			}
		}

	}
}
