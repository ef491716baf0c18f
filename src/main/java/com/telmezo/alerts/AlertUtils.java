/*
 * Creates, updates, starts, stops and removes JMX gauge and counter monitor MBeans on the MBean
 * server, so that a threshold breach on a chosen attribute raises an alert. getMonitorName derives
 * each monitor's name from the MBean type, name and attribute. When the server registers a monitor
 * under a different name, the static map records the real one, and getRealObjectName uses it so
 * that later stop, start and remove calls reach the registered monitor. A new monitor gets an
 * AlertListener with a type filter and is started unless the action flag says otherwise; an
 * existing monitor only has its thresholds refreshed.
 */
package com.telmezo.alerts;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.utils.Log;

import java.util.HashMap;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilterSupport;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class AlertUtils implements IAlertUtils
{

	/**
	 * The single instance handed out by getInstance; the constructor is private.
	 */
	private static volatile IAlertUtils instance;

	private static Object lock = new Object();

	/**
	 * Maps a generated monitor name to the ObjectName actually registered, holding an entry only
	 * when the two differ; it is shared by all callers.
	 */
	private static  HashMap<String, ObjectName> monitorNameMap = new HashMap<String, ObjectName>();
	private AlertUtils() {
	}

	public static IAlertUtils getInstance()
	{
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
				instance = new AlertUtils(); 
			}
		}
		return instance;
	}


	public String getMonitorName(String type,String name, String attribute)
	{
		// Colons, equals signs and commas, which are ObjectName delimiters, plus spaces and '#',
		// become underscores. For example, type "JVM", name "java.lang:type=Memory" and attribute
		// "HeapUsed" give
		// "com.telmezo:name=MonitorJVMBeanjava.lang_type_Memory,attribute=HeapUsed,type=GaugeMonitor";
		// an attribute ending in "Count" gets type CounterMonitor instead.
		String sName = name.replaceAll(":", "_");
		sName = sName.replaceAll("=", "_");
		sName = sName.replaceAll(",", "_");
		sName = sName.replaceAll(" ", "_");
		sName = sName.replaceAll("#", "_");

		String objName="com.telmezo:name=Monitor"+type+"Bean"+sName+",attribute="+attribute+",type="+ (attribute.endsWith("Count") ? "CounterMonitor" : "GaugeMonitor");

		return objName;
	}

	/**
	 * Method to configure a gauge monitor.
	 * 
	 * @param servername
	 *            the name of the server
	 * @param actionFlag
	 *            null or "resume" to start the monitor
	 * @param objectName
	 *            the ObjectName of the MBean to monitor
	 * @param lower_threshold
	 *            the lower threshold to alert on
	 * @param upper_threshold
	 *            the upper threshold to alert on
	 * @param attributeName
	 *            the name of the attribute to monitor
	 * @return true if the monitor was created or updated, or false on failure.
	 */
	public boolean startGaugeMonitorMBean(String servername,String actionFlag, ObjectName objectName,
			Number lower_threshold,
			Number upper_threshold,
			String attributeName,String type, String name)
	{
		boolean flag = false;
		Log.logMessage("Creating gauge monitor 1");
		MBeanServer connection = getConnection();
		Object con=null;
		ObjectName monitorObjectName=null;
		try
		{
			String key=getMonitorName(type,name, attributeName);
			// A real name recorded earlier takes precedence over the generated one.
			monitorObjectName=monitorNameMap.get(key);
			if(monitorObjectName==null)
				monitorObjectName = new ObjectName(key);

			try
			{
				// A missing monitor throws InstanceNotFoundException, which is swallowed, so con
				// stays null and the creation branch runs.
				con = connection.getObjectInstance(monitorObjectName);
			}
			catch (InstanceNotFoundException e)
			{
			}
			if (con == null)
			{

				//ok create new monitor to monitor the supplied oname and attribute
				Log.debug("Creating monitor for MBean: " + objectName.toString() + " attribute: " + attributeName);
				//the class to instanciate
				String classname = "javax.management.monitor.GaugeMonitor";


				ObjectInstance ret = connection.createMBean(classname, monitorObjectName);

				Log.info("Returned object: " + ret.getObjectName());

				//its possible that ret returns a different object ... we may need to use that one to avoid duplicating
				//monitor objects in the JMX configuration
				if(!ret.getObjectName().toString().equals(monitorObjectName.toString()))
				{
					// Recording the returned name lets later calls find this monitor instead of
					// creating a second one under the generated name.
					monitorObjectName= ret.getObjectName();
					monitorNameMap.put(key, monitorObjectName);
				}


				//now set the alert points
				connection.invoke(monitorObjectName,
						"setThresholds",
						new Object[] {upper_threshold, lower_threshold},
						new String[] {"java.lang.Number", "java.lang.Number"});

				// setThresholds just above takes the high value first, so upper is passed before
				// lower. Enabling both flags makes a crossing in either direction raise a
				// notification.
				connection.setAttribute(monitorObjectName, new Attribute("NotifyHigh", (new Boolean(true))));
				connection.setAttribute(monitorObjectName, new Attribute("NotifyLow", (new Boolean(true))));

				//associate observed MBean with Gauge Monitor:  
				connection.invoke(monitorObjectName,
						"addObservedObject",
						new Object[] {objectName},
						new String[] {"javax.management.ObjectName"});
				//set the attribute to monitor on the observed MBean
				Attribute attr = new Attribute("ObservedAttribute", attributeName);
				connection.setAttribute(monitorObjectName, attr);

				//We now must create a filter to get the monitor to send us a notification.
				NotificationFilterSupport filter = new NotificationFilterSupport();
				// enableType matches by prefix, so both the high and low gauge subtypes and all
				// monitor error types pass the filter.
				filter.enableType("jmx.monitor.gauge");
				filter.enableType("jmx.monitor.error");

				// A fresh listener for each monitor keeps duplicate and time-gap tracking separate
				// per monitor.
				AlertListener listener = new AlertListener();
				connection.addNotificationListener(monitorObjectName, listener, filter, null);



				//Now a monitor has to be started
				if (actionFlag == null || actionFlag.equalsIgnoreCase("resume"))
				{
					// Any other action flag, such as a pause, leaves the monitor registered and
					// configured but stopped.
					connection.invoke(monitorObjectName, "start", new Object[0], new String[0]);
				}
			}
			else
			{
				//It may be necessary to reset the threshold values
				Object currentLow = connection.getAttribute(monitorObjectName, "LowThreshold");
				Object currentHigh = connection.getAttribute(monitorObjectName, "HighThreshold");
				// Values are compared as text, so Integer 10 and Double 10.0 count as different
				// and cause a reset. Only the thresholds are refreshed; the observed object,
				// attribute and listener are left as they are.
				if (!currentLow.toString().equals(lower_threshold.toString()) ||
						!currentHigh.toString().equals(upper_threshold.toString()))
				{
					connection.invoke(monitorObjectName,
							"setThresholds",
							new Object[] {upper_threshold, lower_threshold},
							new String[] {"java.lang.Number", "java.lang.Number"});
				}
			}
			// This is also true when the monitor already existed and nothing changed; any
			// exception leaves it false.
			flag = true;
		}
		catch (Exception e)
		{
			Log.error("Failed to create Alert for MBean. ", e);
		}

		return flag;

	}


	/**
	 * The counter counterpart of startGaugeMonitorMBean, with the same naming, lookup and start
	 * rules, but a single threshold plus an offset instead of high and low values.
	 */
	public boolean startCounterMonitorMBean(String servername,String actionFlag, ObjectName objectName,
			Number threshold,
			Number offset,
			String attributeName,String type, String name)
	{
		Object con = null;
		boolean flag = false;
		MBeanServer connection = getConnection();
		try
		{
			ObjectName monitorObjectName=null;
			String key=getMonitorName(type,name, attributeName);
			monitorObjectName=monitorNameMap.get(key);
			if(monitorObjectName==null)
				monitorObjectName = new ObjectName(key);

			try
			{
				con = connection.getObjectInstance(monitorObjectName);
			}
			catch (InstanceNotFoundException e)
			{
			}
			if (con == null)
			{

				//ok create new monitor to monitor the supplied oname and attribute
				Log.debug("Creating monitor for MBean: " + objectName.toString() + " attribute: " + attributeName);
				//the class to instanciate
				String classname = "javax.management.monitor.CounterMonitor";

				ObjectInstance ret = connection.createMBean(classname, monitorObjectName);
				Log.info("Returned object: " + ret.getObjectName());
				
				//its possible that ret returns a different object ... we may need to use that one to avoid duplicating
				//monitor objects in the JMX configuration
				if(!ret.getObjectName().toString().equals(monitorObjectName.toString()))
				{
					monitorObjectName= ret.getObjectName();
					monitorNameMap.put(key, monitorObjectName);
				}


				//now set the Threshold and offset values for the alert to fire
				connection.setAttribute(monitorObjectName, new Attribute("InitThreshold", threshold));
				connection.setAttribute(monitorObjectName, new Attribute("Offset", offset));
				//Since we have just one threshold, we'll enable the Threshold Notifications
				connection.setAttribute(monitorObjectName, new Attribute("Notify", (new Boolean(true))));
				//associate observed MBean with Counter Monitor:  
				connection.invoke(monitorObjectName,
						"addObservedObject",
						new Object[] {objectName},
						new String[] {"javax.management.ObjectName"});
				//set the attribute to monitor on the observed MBean
				Attribute attr = new Attribute("ObservedAttribute", attributeName);
				connection.setAttribute(monitorObjectName, attr);


				//We now must create a filter to get the monitor to send us a notification.
				NotificationFilterSupport filter = new NotificationFilterSupport();
				// Prefix matching lets counter threshold notifications and all monitor error types
				// through.
				filter.enableType("jmx.monitor.counter");
				filter.enableType("jmx.monitor.error");

				//use a small class to update the logged alerts upon reception of notifications
				connection.addNotificationListener(monitorObjectName, new AlertListener(), filter, null);


				//Now a monitor has to be started
				//if action is null monitor is started  else on pause request
				//monitor will not be started resume will start the monitor again
				if (actionFlag == null || actionFlag.equalsIgnoreCase("resume"))
				{
					connection.invoke(monitorObjectName, "start", new Object[0], new String[0]);
				}

			}
			else
			{
				//It may be necessary to reset the threshold values
				Object currentThreshold = connection.getAttribute(monitorObjectName, "InitThreshold");
				Object currentOffset = connection.getAttribute(monitorObjectName, "Offset");
				// Uses the same text comparison as the gauge branch; when either value differs,
				// both are written again.
				if (!currentThreshold.toString().equals(threshold.toString()) ||
						!currentOffset.toString().equals(offset.toString()))
				{
					connection.setAttribute(monitorObjectName, new Attribute("InitThreshold", threshold));
					connection.setAttribute(monitorObjectName, new Attribute("Offset", offset));
				}
			}
			flag = true;
		}
		catch (Exception e)
		{
			Log.error("Failed to create Alert for MBean", e);
		}
		return flag;
	}

	/**
	 * Finds the attribute's declared type by case-insensitive name. If several attributes match,
	 * the last one wins; if none match, the result is null. Any JMX failure is rethrown unchecked.
	 */
	public String getAttributeType(ObjectName objectName, String attribute, String server)
	{
		try
		{
			MBeanServer connection = getConnection();
			MBeanInfo beanInfo = null;
			beanInfo = connection.getMBeanInfo(objectName);

			String attrType = null;
			MBeanAttributeInfo[] mBeanAttributeInfo = beanInfo.getAttributes();
			for (int k = 0; k < mBeanAttributeInfo.length; k++)
			{
				if (mBeanAttributeInfo[k].getName().toString().equalsIgnoreCase(attribute))
				{
					attrType = mBeanAttributeInfo[k].getType();
				}
			}
			return attrType;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean removeMonitorProcess(ObjectName objectName)
	{
		Log.debug("Removing " + objectName);

		MBeanServer connection = getConnection();
		Object monitorInstance = null;
		boolean flag = false;

		try
		{
			// Resolves to the registered name first, so a monitor renamed on creation can still be
			// found.
			objectName=getRealObjectName(objectName);

			//check that the monitor exists and then remove it
			try
			{
				monitorInstance = connection.getObjectInstance(objectName);
			}
			catch (InstanceNotFoundException e)
			{
				Log.warn("Monitor object requested for deletion does not exist: " + objectName);
				// A monitor that is already gone counts as removed, so this returns true.
				return true;
			}

			if (monitorInstance != null)
			{
				connection.unregisterMBean(objectName);
				flag = true;
			}
		}
		catch (Exception et)
		{
			// Any other failure is logged and the method returns false.
			Log.printStacktrace(et);
			Log.error("Failed to pause MBean monitor");
		}
		return flag;
	}


	/**
	 * This method will stop the monitor, it will not unregister it
	 * @param objectName
	 * @return true if the monitor was stopped
	 */
	public boolean stopMonitorProcess(ObjectName objectName)
	{
		Log.debug("Stoping alert for object: " + objectName.toString());
		boolean flag = false;
		MBeanServer connection = getConnection();
		Object monitorInstance = null;
		try
		{
			objectName=getRealObjectName(objectName);
			try
			{
				// A missing monitor leaves monitorInstance null, so the method returns false without invoking
				// anything.
				monitorInstance = connection.getObjectInstance(objectName);
			}
			catch (InstanceNotFoundException e)
			{
			}
			if (monitorInstance != null)
			{
				// Stops polling but keeps the monitor registered with its settings and listener,
				// so startMonitorProcess can resume it later.
				connection.invoke(objectName, "stop", new Object[0], new String[0]);
				Log.debug("Stopped JMX Alert object " + objectName);
				flag = true;
			}
		}
		catch (Exception et)
		{
			Log.error("Failed to stop JMX Alert", et);
		}

		return flag;
	}

	/**
	 * This method will start the monitor.
	 * @param objectName
	 * @return true if the monitor was started
	 */
	public boolean startMonitorProcess(ObjectName objectName)
	{
		Log.debug("Starting alert for object: " + objectName.toString());
		MBeanServer connection = getConnection();
		Object monitorInstance = null;
		boolean flag = false;
		try
		{
			objectName=getRealObjectName(objectName);
			try
			{
				monitorInstance = connection.getObjectInstance(objectName);
			}
			catch (InstanceNotFoundException e)
			{
			}
			if (monitorInstance != null)
			{
				// The same missing-monitor rule applies as in stopMonitorProcess: nothing is
				// invoked and the result is false.
				connection.invoke(objectName, "start", new Object[0], new String[0]);
				Log.debug("Started JMX Alert object " + objectName);
				flag = true;
			}
		}
		catch (Exception et)
		{
			Log.error("Failed to start MBean monitor", et);
		}
		return flag;
	}


	private ObjectName getRealObjectName(ObjectName objectName)
	{
		// Keys are the generated name strings, so only an ObjectName whose text equals a generated
		// name is remapped; any other name is returned unchanged.
		if(monitorNameMap.containsKey(objectName.toString()))
		{

			objectName = monitorNameMap.get(objectName.toString());
			Log.debug("Found real object name in hashmap: " + objectName);
		}
		return objectName;	
	}



	private MBeanServer getConnection()
	{
		// The MBean server is fetched from the MBean service on every call rather than cached.
		return ServiceFactory.getMBeanService().getServer();
	}


}
