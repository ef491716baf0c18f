/*
 * Receives JMX monitor notifications and records each accepted one as a recent alert through the
 * DAO. Notifications that are not monitor notifications are dropped. A notification with the same
 * type and trigger text as the last accepted one is dropped, and so is any that arrives within the
 * configured minimum gap after the last accepted alert. Each monitor registers its own listener
 * instance, so the last-alert state is kept per monitor, while the server name is shared by all
 * instances.
 */
package com.telmezo.alerts;

import com.telmezo.alerts.dao.RecentAlertsDao;
import com.telmezo.alerts.dao.RecentAlertsDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.utils.Log;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.monitor.MonitorNotification;

public class AlertListener implements NotificationListener
{
	private RecentAlertsDao alertsDao=new RecentAlertsDaoImpl();
	private String lastNotificationType;
	private String lastTriggerValue;
	private long lastAlert;//time at which last alert fired.
	/**
	 * Static and filled lazily on the first notification, so all listener instances share one
	 * server name lookup.
	 */
	private static String serverName;

	public synchronized void handleNotification(Notification notification, Object handback)
	{
		Log.debug("\n\nNotification Received ...");

		try
		{
			if (!(notification instanceof MonitorNotification))
				return;

			MonitorNotification monitorNotification = (MonitorNotification) notification;

			String obserAttri = monitorNotification.getObservedAttribute();
			ObjectName observedObject = monitorNotification.getObservedObject();
			String mBeanType = ServiceFactory.getMBeanService().getMBeanType(observedObject);
			String mBeanName=observedObject.getCanonicalName();
			if(serverName==null)
			{
				serverName=ServerRuntimeService.getApplicareServerName();
			}
			Object trival = monitorNotification.getTrigger();
			Log.debug("MBean Name: " + mBeanName + " Attribute: " + obserAttri + " Trigger: " + trival + " Message: "
					+ notification.getMessage() + " Type: " + notification.getType() + " User Data: "
					+ notification.getUserData() + " Source: " + notification.getSource() + " Triggered Val "
					+ trival);


			/*The same alert may be raised repeatedly in short succession;
			 *ignore these duplicate notifications
			 */

			//duplicate notification
			if(notification.getType().equals(lastNotificationType)  && trival!=null && (trival.toString().equals(lastTriggerValue)))
			{
				// A null trigger never counts as a duplicate, because the check needs a non-null
				// trigger whose text matches.
				Log.debug("Duplicate notification... ignoring");
				return ;
			}

			//check for min time between alerts 
			String minTimeBetweenAlerts=ApplicareProperties.get("applicare.minTimeBetweenAlerts");
			// The property is in minutes, so "5" gives 5*1000*60 = 300000 ms. Unset or empty means
			// no gap, and a non-numeric value throws; the catch below then drops the notification.
			long timegap=0;
			if (minTimeBetweenAlerts != null && !(minTimeBetweenAlerts.equalsIgnoreCase(""))){
				timegap=Long.parseLong(minTimeBetweenAlerts)*1000*60;
			}
			// lastAlert starts at 0, so the first notification always passes this check.
			if((lastAlert+timegap) > System.currentTimeMillis())
			{
				Log.debug("Alert have already fired.....");
				return;
			}

			// State is updated only for accepted alerts, so dropped duplicates and throttled
			// notifications never move the time window.
			lastAlert=System.currentTimeMillis();
			lastNotificationType=notification.getType();
			lastTriggerValue=(trival==null)?null:trival.toString();


			Log.debug(  "mBeanType " + mBeanType + 
					",mBeanName " + mBeanName + ",obserAttri " + obserAttri + ",serverName " + serverName
					+ ",trival.toString() " + trival+ ",notification.getTimeStamp() " + notification.getTimeStamp());

			alertsDao.insert(mBeanType,
					mBeanName, 
					obserAttri, 
					serverName, 
					(trival==null)?null:trival.toString(), 
					notification.getTimeStamp());
			Log.debug("Inserted alert to database");
		}
		catch (Throwable e)
		{
			// Catching Throwable means no failure escapes to the notifying caller; the
			// notification is only logged.
			e.printStackTrace();
			Log.error("Failed to handle JMX alert notification", e);
		}
	}
}
