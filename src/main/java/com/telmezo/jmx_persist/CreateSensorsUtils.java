/*
 * Records MBean properties chosen for persistence and sorts persisted sensors by whether their
 * MBeans exist on a target server. addPersistance writes a type, its properties, the persisted
 * name and server entries and the MBean identifier through WLTuneDAOImpl.
 * getAviableSensorsForServer reads persisted types, names and properties through SensorsDaoImpl,
 * asks RemoteServerJMXService about each MBean on the target server, and returns three collections
 * under fixed keys.
 */
package com.telmezo.jmx_persist;

import com.telmezo.jmx_persist.beans.MBeanNameAndProperty;
import com.telmezo.jmx_persist.beans.MbeanTypeAndNameBean;
import com.telmezo.jmx_persist.dao.SensorsDaoImpl;
import com.telmezo.services.RemoteServerJMXService;
import com.telmezo.utils.Log;
import com.telmezo.wltune.WLTuneDAOImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CreateSensorsUtils {

	public void addPersistance(String server,String type,String name,Set newUpdate){
  		
		// Each call builds its own DAO, and the four writes run in the order type, properties,
		// persisted entries, identifier, all with the same property list.
		WLTuneDAOImpl wlTuneDAOImpl=new WLTuneDAOImpl();
		
		
		
		//insert type to runtime_type
		wlTuneDAOImpl.addRuntimeType(type);
		
		//insert properties to RUNTIME_MBEAN_PROPERTIES;
		List propertyList=new ArrayList();
		// The DAO calls take a List, so the set of property names is copied into one and keeps the
		// set's iteration order.
		propertyList.addAll(newUpdate);
		wlTuneDAOImpl.adAtributeToRuntime_mbean_properties(type,propertyList,1);
		
		//InsertMbean_Properties_Persited
		wlTuneDAOImpl.insertMbean_prop_persisted(type,propertyList,name,server);
		
		// insert identifier of MBean to "RUNTIME_MBEAN_IDENTIFIER
		wlTuneDAOImpl.insertMBean_prop_identifier(type,propertyList,name,server);
	
  	}
	



	/**
	 * Returns PRESENT_SENSORS (MbeanTypeAndNameBean list for MBeans found on targetServerName),
	 * NOTPRESENT_SENSORS (type to list of missing names) and NOTPRESENT_SENSORS_TYPE_NAME (the
	 * missing MBeans with their properties). For example, type T with names a and b, where only a
	 * exists on the target, gives T[a], T->[b] and T[b]; a type with no names adds nothing.
	 */
	public HashMap getAviableSensorsForServer(String serverName,String beanType,String beanName,String targetServerName) {
		
		boolean beanNameFlag=true;
		
		SensorsDaoImpl sensorsDaoImpl= new SensorsDaoImpl();
		
		// With no MBean selected, names come from the target server's live MBeans instead of the
		// persisted store, and beanName becomes "All MBeans" for the property lookups below.
		if(beanName.equalsIgnoreCase("No MBean Selected") )
		{
			beanNameFlag=false;
			beanName = "All MBeans";
		}else
			beanNameFlag = true;
		
		HashMap finalMap =new HashMap();
		List collection = new ArrayList();
		List notPresentCollection = new ArrayList();
		
		// The set holds only serverName, so the outer loop runs once.
		Set<String> servers = new HashSet<String>();
		servers.add(serverName);
		
		ArrayList propertylist=null;
		ArrayList nonPresentSensorspropertylist=null;
		ArrayList nonPresentSensorsMBeanNameArrayList = null;
		ArrayList beanNameandpropertyList=null;
		ArrayList nonPresentSensorsbeanNameandpropertyList=null;
		MBeanNameAndProperty mbeanNameAndProperty=null;
		MBeanNameAndProperty nonPresentSensorsmbeanNameAndProperty=null;
		// Map for not present to use later on
		HashMap typeAndNameSetMap=new HashMap();
		
		RemoteServerJMXService remoteServerJMXService =  new RemoteServerJMXService();
		
		for(Iterator<String> iterator = servers.iterator(); iterator.hasNext();){
			String server = iterator.next();
			Set<String> types = new HashSet<String>();
			// "All Types" takes every persisted type for the server; any other value is used as
			// the single type.
			if(beanType.equalsIgnoreCase("All Types"))
			{
				types = sensorsDaoImpl.getPersistedMbeanTypeSet(server); // get persisted MBean types
			}
			else
				types.add(beanType);
			
			for(Iterator it = types.iterator();it.hasNext();){
				String type = (String)it.next();
				Set data = null;
			
				if(beanNameFlag)
				{
					data = sensorsDaoImpl.getPersistedMBeanNameDataSet(server,type,beanName); // now this bean will take the selected Name
				}
				else
				{
					data = remoteServerJMXService.getMBeanNameSetByType(targetServerName, type);
				}
				
				mbeanNameAndProperty=null;
				nonPresentSensorsmbeanNameAndProperty = null;
				// These lists are rebuilt for each type so one type's names never carry into the
				// next type's bean.
				nonPresentSensorsMBeanNameArrayList=new ArrayList();
				beanNameandpropertyList=new ArrayList();
				nonPresentSensorsbeanNameandpropertyList = new ArrayList();
				
				
				
				for(Iterator iter = data.iterator();iter.hasNext();){
					String name = (String)iter.next();
					
					// Each name costs one presence query against the target server.
					boolean flag = remoteServerJMXService.isMBeanPresentonTargetServer(targetServerName, type, name);
					
					if(flag)
					{
						propertylist=new ArrayList();
						// Properties are looked up by server, type and beanName, not by the loop's
						// name, so every name of a type gets the same property list.
						propertylist.addAll(sensorsDaoImpl.getPersistedMBeanPropertyDataSet(server, type, beanName));
						Log.logMessage("server"+server);
						Log.logMessage("type"+type);
						Log.logMessage("beanName"+beanName);
						Log.logMessage("propertylistDD"+propertylist.size());
						mbeanNameAndProperty = new MBeanNameAndProperty(name, propertylist);
						beanNameandpropertyList.add(mbeanNameAndProperty);
					}else 
					{
						// if MBean is not present on the target server then store it in the separate not-present lists.
						nonPresentSensorsMBeanNameArrayList.add(name);
						nonPresentSensorspropertylist = new ArrayList();
						nonPresentSensorspropertylist.addAll(sensorsDaoImpl.getPersistedMBeanPropertyDataSet(server, type, beanName));
						nonPresentSensorsmbeanNameAndProperty = new MBeanNameAndProperty(name, nonPresentSensorspropertylist);
						nonPresentSensorsbeanNameandpropertyList.add(nonPresentSensorsmbeanNameAndProperty);
					}
					
				}
				
				if(nonPresentSensorsMBeanNameArrayList!=null && nonPresentSensorsMBeanNameArrayList.size()!=0)
				{
					typeAndNameSetMap.put(type, nonPresentSensorsMBeanNameArrayList);
				}
				
				if(beanNameandpropertyList!=null && beanNameandpropertyList.size()!=0)
				{
					collection.add(new MbeanTypeAndNameBean(type, beanNameandpropertyList));
				}
				
				if(nonPresentSensorsbeanNameandpropertyList!=null && nonPresentSensorsbeanNameandpropertyList.size()!=0)
				{
					notPresentCollection.add(new MbeanTypeAndNameBean(type, nonPresentSensorsbeanNameandpropertyList));
				}
				
				
			}
		}
		
			
			finalMap.put("PRESENT_SENSORS",collection);
			finalMap.put("NOTPRESENT_SENSORS", typeAndNameSetMap);
			finalMap.put("NOTPRESENT_SENSORS_TYPE_NAME", notPresentCollection);
		return finalMap;
	}

	public static void main(String arg[]){
	}
}
