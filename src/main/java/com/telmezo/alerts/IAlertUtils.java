/*
 * The contract for creating, starting, stopping and removing attribute monitors, which callers
 * such as the startup manager use through getInstance. It extends java.rmi.Remote.
 */
package com.telmezo.alerts;

import java.rmi.Remote;

import javax.management.ObjectName;

public interface IAlertUtils extends Remote
{
   
    /**
     * Builds the monitor ObjectName string that the start, stop and remove calls are given.
     */
    public String getMonitorName(String type,String name, String attribute);

	public boolean startGaugeMonitorMBean(String servername,String actionFlag, ObjectName objectName,
			Number lower_threshold,
			Number upper_threshold,
			String attributeName,String type, String name);

	public boolean startCounterMonitorMBean(String servername,String actionFlag, ObjectName objectName,
			Number threshold,
			Number offset,
			String attributeName, String type, String name);
	
    public boolean removeMonitorProcess(ObjectName objectName);

	public boolean stopMonitorProcess(ObjectName objectName);

	public boolean startMonitorProcess(ObjectName objectName);

	public String getAttributeType(ObjectName objectName, String attribute, String server);
	
}
