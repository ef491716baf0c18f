/*
 * Fact object inserted into rule sessions; generated rule text uses it to read MBean attributes
 * and record a message. The one-argument getters read from the object name given to setObjectName,
 * while the three-argument getters find an MBean by type and name among those of the service's
 * domain and also record the MBean, its name and the server in the result's info.
 * setResult(RuleResult) must be called before rules fire, because setResult(String) and the
 * three-argument lookup write to that result.
 */
package com.telmezo.knoms.runner.wl;

import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class MBeanHelper {

	
	private ObjectName objectName;
	
	private RuleResult result;
	
	private String server;
	
	public void setObjectName(ObjectName objectName) {
		this.objectName = objectName;
	}
	
	
	public void setServer(String server)
	{
		this.server = server;
	}
	
	public void setResult(RuleResult result) {
		this.result = result;
	}
	
	/**
	 * An attribute that is null, or whose read throws a RuntimeException, falls back to the object
	 * name's key property of the same name, which may also be null.
	 */
	public Object getProperty(String property) {
		if (objectName != null) {
			MBeanService service = ServiceFactory.getMBeanService();
			Object result;
			try
			{
				result = service.getAttribute(objectName, property);
			}
			catch (RuntimeException e) {
				result = null;
			}
			
			if (result == null)
			{
				result = objectName.getKeyProperty(property);
			}
			
			return result;
		} else {
			//Test values used when no object name is set
			if (property.equals("ActiveConnectionsAverageCount"))
				return new Integer(10);
			if( property.equals("Name"))
				return "abc";
			// Any other property name is returned as its own value.
			return property;
		}
	}
	
	
	public Object getProperty(String mbeanType, String mbeanName, String property)
	{
		Object res = null;
		ObjectName oName = null;
		MBeanService service = ServiceFactory.getMBeanService();
		// Lists the MBeans of the given type in the service's domain and takes the first whose
		// service-reported name equals mbeanName; a null mbeanName throws.
		Set<ObjectInstance> set = service.getMBeans(
				service.getObjectNamePattern(service.getMBeanDomainName(), mbeanType));
		
		for(ObjectInstance objectInstance : set)
		{
			if (mbeanName.equals(service.getMBeanName(objectInstance.getObjectName())))
			{
				oName = objectInstance.getObjectName();
				break;
			}
		}

		// When nothing matches, this logs at info level and returns null, which the typed getters
		// then fail to unbox with a NullPointerException.
		if (oName == null)
		{
			Log.logMessage("Unable to find object for Server: " + server 
					+ ", MBean Type: " + mbeanType 
					+ ", Name : " +  mbeanName, Log.INFO);
			return null;
		}
		// Only the first successful lookup in a result records its MBean, so later lookups of
		// other MBeans leave the info unchanged.
		if (result.getInfo().get("mbean") == null)
		{
			result.getInfo().put("mbean",mbeanType);
			result.getInfo().put("mbeanName", mbeanName);
			result.getInfo().put("server",server);
		}
		
		try
		{
			res = service.getAttribute(oName, property);
		}
		catch (RuntimeException e) {
			res = null;
		}
		
		if (res == null)
		{
			res = oName.getKeyProperty(property);
		}
		return res;
	}
	
	/**
	 * The typed getters cast the Object result: a value of another boxed type throws
	 * ClassCastException and null throws NullPointerException. For example, a key property read
	 * from the object name is a String, so getPropertyInt fails on it.
	 */
	public int getPropertyInt(String property) {
		return (Integer) getProperty(property);
	}
	
	public long getPropertyLong(String property) {
		return (Long) getProperty(property);
	}
	
	public float getPropertyFloat(String property) {
		return (Float) getProperty(property);
	}
	
	public double getPropertyDouble(String property) {
		return (Double) getProperty(property);
	}
	
	public boolean getPropertyBoolean(String property) {
		return (Boolean) getProperty(property);
	}
	
	public int getPropertyInt(String mbeanType, String mbeanName,String property) {
		return (Integer) getProperty(mbeanType,mbeanName,property);
	}
	
	public long getPropertyLong(String mbeanType, String mbeanName,String property) {
		return (Long) getProperty(mbeanType,mbeanName,property);
	}
	
	public float getPropertyFloat(String mbeanType, String mbeanName, String property) {
		return (Float) getProperty(mbeanType,mbeanName,property);
	}
	
	public double getPropertyDouble(String mbeanType, String mbeanName,String property) {
		return (Double) getProperty(mbeanType,mbeanName,property);
	}
	
	public boolean getPropertyBoolean(String mbeanType, String mbeanName,String property) {
		return (Boolean) getProperty(mbeanType,mbeanName,property);
	}
	
	public void setResult(String value) 
	{
		result.setResult(value	);
	}
	
}
