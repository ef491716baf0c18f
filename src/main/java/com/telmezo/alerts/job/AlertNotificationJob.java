/*
 * Sends notifications for pending alerts, throttled to one batch per configured number of minutes.
 * Under a static lock, a run fetches pending alerts from AlertQueueManager and removes those whose
 * servers are in blackout. It loads the servers' configuration in one call and merges digest
 * alerts that share a definition into a single alert. Each resulting alert then goes through an
 * optional custom AlertAction, an SNMP trap, and the email, execute and command actions. The two
 * static helpers are also used by AlertClearanceNotificationJob, which shares the blackout filter.
 */
package com.telmezo.alerts.job;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.domain.AlertQueueDO;
import com.telmezo.alerts.notifications.AlertAction;
import com.telmezo.alerts.notifications.CommandAction;
import com.telmezo.alerts.notifications.EmailAction;
import com.telmezo.alerts.notifications.ExecuteAlertAction;
import com.telmezo.alerts.notifications.SnmpTrapAlert;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AlertNotificationJob implements Job
{
	private static Object lock = new Object();

	/**
	 * Time in milliseconds of the last run that found pending alerts; it is shared across the
	 * instances Quartz creates.
	 */
	private static long lastCheck = 0;
	
	/**
	 * Class loader over the ext directory, built on first use and reused by later runs.
	 */
	private static ClassLoader loader = null;
	
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		Log.debug("Running notifier job");
		synchronized (lock)
		{
			try
			{
				int minTime = 0;
				
				try
				{
					// Throttle window in minutes from applicare.alertDuration, defaulting to 3
					// when the property is missing or not a number.
					minTime = Integer.parseInt(ApplicareProperties.get("applicare.alertDuration"));
				} catch (Exception e)
				{
					minTime = 3;
				}
				
				// Example: with 3 minutes, a run less than 180000 ms after the last non-empty
				// batch returns without touching the queue.
				if(lastCheck + 60000 * minTime > System.currentTimeMillis())
				{
					return;
				}
				
				List<AlertQueue> alerts = AlertQueueManager.getInstance().getPending();
				
				// Only non-empty batches start a new throttle window.
				if (alerts.size() > 0)
				{
					lastCheck = System.currentTimeMillis();
				}
				
				// Remove the alerts in blackout mode
				alerts = getAlertsNotInBlackOut(alerts);
				
				// Server names are gathered so that configuration is loaded in one query instead
				// of once per alert; the resulting map, keyed by server name, feeds both the
				// digest merge and the email actions.
				List<String> serversName = new ArrayList<String>();
				for (AlertQueue alertQueue : alerts)
				{
					serversName.add(alertQueue.getServer());
				}
				
				ServerDao serverDao = new ServerDaoImpl();
				List<ServerInfo> serversList = serverDao.getServersByName(serversName);
				Map<String,ServerInfo> servers = new HashMap<String,ServerInfo>();
				for (ServerInfo serverInfo : serversList)
				{
					servers.put(serverInfo.getName(), serverInfo);
				}
				
				alerts = processAlertsForDigest(alerts, servers);
				
				for (AlertQueue alert : alerts)
				{
					try
					{
						// The property is read again for each alert, so a change takes effect
						// without a restart, but the loader is built only once.
						String customAlert = ApplicareProperties.get("applicare.custAlertClass");
						if(customAlert != null && customAlert.trim().length() > 0)
						{
							try 
							{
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
								
								Class<?> clazz = Class.forName(customAlert, true, loader != null ? loader : this.getClass().getClassLoader());
						        Class<? extends AlertAction> runClass = clazz.asSubclass(AlertAction.class);
						        Constructor<? extends AlertAction> ctor = runClass.getConstructor();
						        Log.debug("Executing custom alert class: "+customAlert);
						        AlertAction cmAction = ctor.newInstance();
						        
						        // The custom action runs only for alerts whose cleared flag is not
						        // "Y". The host is looked up here, so it is set only when a custom
						        // class is configured.
						        if(!alert.getCleared().equals("Y"))
						        {
							        if("SERVER_AVAILABILITY_ALERT".equals(alert.getSubsystem()))
									{
										ServerAvailabilityConfigDao dao = new ServerAvailabilityConfigDaoImpl();
										
										alert.setHost(dao.getHost(alert.getServer()));
									}
									else
									{
										ServerInfo server = serverDao.findServer(alert.getServer());
										
										if(server != null)
										{
											alert.setHost(server.getAddress());
										}
									}
	
							        cmAction.processAlert(alert);
						        }
			
							} catch (Exception e)
							{
								Log.error("Failed to execute custom alert processor.", e);
							}

						}
						
						// For SNMP Trap we process all Alerts including cleared alerts.
						SnmpTrapAlert snmpTrap = new SnmpTrapAlert();
						// The SNMP trap runs before the other actions and, unlike the custom
						// action, is sent for cleared alerts too.
						snmpTrap.processAlert(alert);
						
						ServerInfo serverInfo = servers.get(alert.getServer());
						// A server missing from the batch-loaded map gives an empty app list to
						// the email action.
						AlertAction action = new EmailAction(serverInfo == null ? "" : serverInfo.getApps(), alert.getSubsystem(), alert.getServer());
						action.processAlert(alert);
						
						action = new ExecuteAlertAction();
						action.processAlert(alert);
						
						action = new CommandAction();
						action.processAlert(alert);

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
				e.printStackTrace();
				Log.error("Failed to execute alert notification job", e);
			}
		}

	}
	
	/**
	 * Merges digest alerts that share a definition id into a single alert whose message joins each
	 * member's email text. It removes merged members from the passed-in list and returns the
	 * merged alerts first, followed by the alerts left in that list.
	 */
	public static List<AlertQueue> processAlertsForDigest(List<AlertQueue> alerts, Map<String,ServerInfo> servers)
	{
		List<AlertQueue> digestAlerts1 = new ArrayList<AlertQueue>();
		List<AlertQueue> digestAlerts2 = new ArrayList<AlertQueue>();
		
		for (AlertQueue alertQueue : alerts)
		{
			// Two copies of the digest list are kept: the outer loop walks the first, and the
			// second shrinks as alerts are claimed by a group.
			if(alertQueue.isDigest())
			{
				digestAlerts1.add(alertQueue);
				digestAlerts2.add(alertQueue);
			}
		}
		
		// With no digest alerts, the caller's list is returned untouched.
		if(digestAlerts1.size() < 1)
		{
			return alerts;
		}
		
		EmailAction emailAction = null;
		List<AlertQueue> finalAlerts = new ArrayList<AlertQueue>();
		
		for (AlertQueue alert : digestAlerts1)
		{
			if(alert.getDefinitionId() == null || !digestAlerts2.contains(alert))
			{
				continue;
			}
			ServerInfo serverInfo = servers.get(alert.getServer());
			emailAction = new EmailAction(serverInfo == null ? "" : serverInfo.getApps(), alert.getSubsystem(), alert.getServer());
			
			StringBuffer message = new StringBuffer();
			List<AlertQueue> sameAlerts = new ArrayList<AlertQueue>();
			int sameAlertsSize = 0;
			String messageSeparator = "\n -------------------------------------------------------------\n\n";
			// The alert matches itself too, so a non-null definition id always counts at least
			// one. Example: three digest alerts with definition 7 give sameAlertsSize 3 and a
			// message of msg1, separator, msg2, separator, msg3, plus a trailing separator added
			// below.
			for (AlertQueue a : digestAlerts2)
			{
				if(alert.getDefinitionId() != null && alert.getDefinitionId().equals(a.getDefinitionId()))
				{
					sameAlertsSize++;
					if(sameAlertsSize>1)
						message.append(messageSeparator);
					message.append(emailAction.getMessage(a));
					sameAlerts.add(a);
					// This mutates the caller's list, so the members left in it are exactly the
					// alerts not taken into any group.
					alerts.remove(a);
				}
			}
			
			// A lone match keeps its own message and subject; only groups of two or more get the
			// trailing separator and the "Digest" subject.
			if(sameAlertsSize>1)
			{
				message.append(messageSeparator);
				String subject = alert.getSubject();
				alert.setSubject(subject.replaceAll("Applicare Intellicheck Alert: ", "Applicare Intellicheck Alert Digest: "));
			}
			
			alert.setMessage(message.toString());
			alert.setDigest(true);
			finalAlerts.add(alert);
			
			// Claimed alerts leave the inner candidate list, so later outer iterations cannot
			// group them again.
			digestAlerts2.removeAll(sameAlerts);
		}
		
		// Final order is the merged digest alerts first, then the remaining alerts in their
		// original order.
		finalAlerts.addAll(alerts);
		
		return finalAlerts;
	}
	
	/**
	 * Removes the alerts whose servers are in blackout.
	 */
	public static List<AlertQueue> getAlertsNotInBlackOut(List<AlertQueue> alerts){
		Log.info("Entered into getAlertsNotInBlackOut method. Queue size :" +alerts.size());
		
		
		List<AlertQueueDO> allServersList = new ArrayList<AlertQueueDO>();
		Set<String> allServers = new LinkedHashSet<String>();
		BlackoutDefinitionDaoImpl bdDaoImpl = new BlackoutDefinitionDaoImpl();
		ServerAvailabilityConfigDaoImpl saDaoImpl = new ServerAvailabilityConfigDaoImpl();
		String serversApp = null;
		
		for (AlertQueue alertQueue : alerts)
		{
			// One AlertQueueDO is built per alert, holding only the fields the blackout check
			// needs.
			if(!allServers.contains(alertQueue.getServer().toString().trim())){
				AlertQueueDO alertDO = new AlertQueueDO();
				alertDO.setId(alertQueue.getId());
				alertDO.setDefinitionId(alertQueue.getDefinitionId());
				alertDO.setServer(alertQueue.getServer());
				alertDO.setSubsystem(alertQueue.getSubsystem());
				allServersList.add(alertDO);
			}
		}
		
		Log.info("Server size :" +allServersList.size());
		
		Set<String> serversNotInBlackout = new LinkedHashSet<String>();
		
		for (AlertQueueDO alertDO : allServersList)
		{
			boolean blackOutDef = false;
			BlackoutDefinition def = new BlackoutDefinition();
			def.setServers(alertDO.getServer());
			
			// Server availability alerts are checked against the app configured for that server,
			// synthetic and UEM alerts against the app found by definition id, and all others by
			// server alone.
			if (alertDO.getSubsystem() != null && "SERVER_AVAILABILITY_ALERT".equals(alertDO.getSubsystem()))
			{
				serversApp = saDaoImpl.getConfigAppByServer(alertDO.getServer());
				def.setApps(serversApp);
				blackOutDef = bdDaoImpl.isBlackout(def);
			} else if (alertDO.getSubsystem() != null && (alertDO.getSubsystem().startsWith("SYNTHETIC") || alertDO.getSubsystem().startsWith("UEM")))
			{
				serversApp = saDaoImpl.getConfigAppByServerandID(alertDO.getDefinitionId());
				def.setApps(serversApp);
				blackOutDef = bdDaoImpl.isBlackout(def);
			} else
			{
				blackOutDef = bdDaoImpl.isBlackout(def);
			}
			
			Log.info("Is server in blackout:"+alertDO.getServer()+", val:"+blackOutDef);
			
			if(!blackOutDef)
			{
				// The result is kept per alert id, so an alert in blackout is dropped even when
				// another alert for the same server is kept.
				serversNotInBlackout.add(alertDO.getId());
				Log.info(alertDO.getServer()+" is not in Blackout List");
			}
			
		}
		
		// Remove the alerts which are in black out mode.
		Iterator<AlertQueue> iterator = alerts.iterator();
		// Alerts are removed in place through the iterator, so the caller's list is changed and
		// returned as the result.
		while (iterator.hasNext())
		{
			AlertQueue alertQueue = iterator.next();
			if(!serversNotInBlackout.contains(alertQueue.getId()))
			{
				iterator.remove();
			}
		}
		
		return alerts;
	}
}
