/*
 * Re-creates the saved alert monitors for this server at startup and stops them at shutdown. For
 * each saved config, startup parses the MBean name, reads the attribute's type from the MBean
 * service and converts the stored lower and upper values to that numeric type. It then asks
 * AlertUtils for a counter monitor when the attribute name ends in "Count", or a gauge monitor
 * otherwise. Shutdown rebuilds each monitor name from the same inputs, so its stop call reaches
 * the monitor that startup created.
 */
package com.telmezo.alerts;

import com.telmezo.alerts.dao.AlertConfigDao;
import com.telmezo.alerts.dao.AlertConfigDaoImpl;
import com.telmezo.alerts.domain.AlertConfig;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;

import java.util.List;

import javax.management.ObjectName;

 public class AlertsStartupManager
 {
	 private AlertConfigDao alertConfigDao = new AlertConfigDaoImpl();
	 
	 /**
	  * Creates a number from its string value. Primitive type names are
	  * mapped to their wrapper classes as follows:
	  * <p>
	  * 	int = java.lang.Integer<br>
	  *     short = java.lang.Short<br>
	  *     long = java.lang.Long<br>
	  *     double = java.lang.Double<br>
	  *     float = java.lang.Float
	  *     
	  * @param type of the number to use
	  * @param value to set the number too
	  * @return a number of the given type
	  * @throws RuntimeException
	  */
	private Number getNumber(String type, String value)
	 {
		 // Primitive names are mapped to their wrapper classes; any other name is used as a class
		 // name as given, so "java.lang.Long" passes through unchanged.
		 String cType = type;
		 
		 if (type.equals("int"))
		 {
			 cType = "java.lang.Integer";
		 }
		 else if (type.equals("short"))
		 {
			 cType = "java.lang.Short";
		 }
		 else if (type.equals("long"))
		 {
			 cType = "java.lang.Long";
		 }
		 else if (type.equals("double"))
		 {
			 cType = "java.lang.Double";
		 }
		 else if (type.equals("float"))
		 {
			 cType = "java.lang.Float";
		 }
		 
		 try
		 {
			// Reflection calls the wrapper's String constructor, so ("int", "75") gives Integer
			// 75. An unknown class, non-numeric text or a class that is not a Number all end as a
			// RuntimeException.
			Class classDefinition = Class.forName(cType);
		 	Object object = classDefinition.getConstructor(String.class).newInstance(value);
		 	return (Number)object;
		 }
		 catch (Exception e)
		 {
			 throw new RuntimeException(e);
		 }
	 }
	/**
	 * Starts the saved alerts of this server.
	 */
	public void startUp()
	 {
		Log.info("Starting up saved alerts");
		IAlertUtils alertUtils = AlertUtils.getInstance();
		// Configs are loaded by this server's name, and the check below also skips any config
		// whose own server name differs.
		List<AlertConfig> alertConfigs = alertConfigDao.getAlertConfigs(ServerRuntimeService.getApplicareServerName());
		Log.debug("Alert count " + alertConfigs.size());
		for(AlertConfig config:alertConfigs)
		 {
		// Each config is handled inside its own try, so one bad entry is logged and skipped
		// without stopping the rest.
		try{
					String serverName = config.getServerName();
					// A config with a null server name throws here and is caught below.
					if(!serverName.equals(ServerRuntimeService.getApplicareServerName()))
					{
						continue;
					}
			 	  	Log.debug("Starting alert for " + config.getMbeanName() + " " + config.getAttribute());
			 	  	ObjectName objectName = null;
			 	  	try
			 	  	{
			 	  		// An MBean name that cannot be parsed is printed and the config is
			 	  		// skipped.
			 	  		objectName = new ObjectName(config.getMbeanName());
			 	  	}
			 	  	catch(Exception e1)
			 	  	{
			 	  		e1.printStackTrace();
			 	  		continue;
			 	  	}
					if(objectName == null)
					{
						Log.logMessage("ObjectName not found to configure alert : " + serverName + ", " + config.getMbeanType() +
								", " + config.getMbeanName());
						continue;
					}
					
					MBeanService mBeanService = ServiceFactory.getMBeanService();
					MBeanAttribute attribute = null;
        	  		try
        	  		{
        	  			// A failure here leaves attribute null, which the check below handles by
        	  			// skipping the config.
        	  			attribute = mBeanService.getAttributeInfo(objectName, config.getAttribute());
        	  		}
        	  		catch (Exception e)
        	  		{
        	  			//Ignore as this is ok 
        	  		}
					if(attribute == null)
					{
						Log.logMessage("ObjectName not found to configure alert : " + serverName + ", " + config.getMbeanType() +
								", " + config.getMbeanName());
						continue;
					}
					
					// Both bounds take the attribute's declared type, so a non-numeric attribute
					// type makes the conversion throw and the config is skipped.
					Number lower = getNumber(attribute.getType(), config.getLowerValue());
        	  		Number upper = getNumber(attribute.getType(), config.getUpperValue());
        	  	
        	  		// This is the same "Count" suffix rule that getMonitorName uses, so the
        	  		// monitor class matches the type in its name. For counters, the lower value is
        	  		// passed as the threshold and the upper value as the offset.
        	  		if (config.getAttribute().endsWith("Count"))
        	  		{
        	  			alertUtils.startCounterMonitorMBean(serverName,
									config.getActionFlag(),
									objectName,
									lower,
									upper,
									config.getAttribute(),
									config.getMbeanType(),config.getMbeanName());
        	  		}
        	  		else
        	  		{
        	  			alertUtils.startGaugeMonitorMBean(serverName,
    							config.getActionFlag(),
    							objectName,
    							lower,
    							upper,
    							config.getAttribute(),
    							config.getMbeanType(),config.getMbeanName());
        	  		}
			 	  }
			 	  catch(Exception e)
			 	  {
			 		 Log.printStacktrace(e);
			 		 Log.warn( "Failed to start alert for " + config.getMbeanName() + " " + config.getAttribute() + ". " + e.getMessage());
			 	  }
		 }
	 }
	 
	 public void shutDown()
	 {
		IAlertUtils alertUtils = AlertUtils.getInstance();
		List<AlertConfig> alertConfigs = alertConfigDao.getAlertConfigs(ServerRuntimeService.getApplicareServerName());
		for(AlertConfig config:alertConfigs)
		{
			try
			{
				ObjectName objectName = new ObjectName(alertUtils.getMonitorName(config.getMbeanType(),
										config.getMbeanName(),config.getAttribute()));
				// Stopping keeps the monitors registered; a failure for one config is printed and
				// the loop goes on.
				alertUtils.stopMonitorProcess(objectName);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	 }
	 
 }
