/*
 * Collects the current values of this server's sensors, each a property of an MBean type, and
 * stores them. The sensors come from WLTuneDAOImpl. Sensors that are paused, not yet due, or whose
 * MBean or value cannot be found are dropped. The rest get their value and check time and are
 * written back as property values with an updated last check.
 */
package com.telmezo.server.service;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.sensors.dao.SensorsDaoImpl;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.wltune.WLTuneDAOImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class SensorsMonitorService{
	private static final int MINUTES=60*1000;//-- 1 mins to Milli secs -------
	SensorsDaoImpl sensorsDao = new SensorsDaoImpl();
	
	public void doCollectionForSensors(String serverName, Date now){
		WLTuneDAOImpl wlTuneDAOImpl = new WLTuneDAOImpl();
		
		List<SensorsInfoBean> sensorsList = wlTuneDAOImpl.queryForSensorsInfoBean(ServerRuntimeService.getApplicareServerName());
		MBeanService service = ServiceFactory.getMBeanService();
		ObjectName objectName = null;
		Object propertyValue = "";
		Boolean loadData=false;
		List<SensorsInfoBean> removeSensorsList = new ArrayList<SensorsInfoBean>();
		
		for (SensorsInfoBean sensorsInfoBean : sensorsList){		
		loadData=canLoadData(sensorsInfoBean,now.getTime());
		if(!loadData){
			removeSensorsList.add(sensorsInfoBean);
			continue;
		}

		
			Set<ObjectInstance> objectInstanceSet = service.getMBeans(sensorsInfoBean.getMbeanName());
			
			// An empty lookup is tried once more before the sensor is dropped.
			if(objectInstanceSet.size() == 0)
				objectInstanceSet = service.getMBeans(sensorsInfoBean.getMbeanName());
			
			objectName = null;
			propertyValue = null;
			
			// only the first matching instance is used
			for(ObjectInstance objectInstance : objectInstanceSet){
				objectName = objectInstance.getObjectName();
				break;
			}
			   
			if(objectName!=null){
			

				propertyValue = service.getAttribute(objectName, sensorsInfoBean.getPropertyName());
				if(propertyValue!=null){
					if(propertyValue=="null")
						sensorsInfoBean.setPropertyValue("-1");
					else
					sensorsInfoBean.setPropertyValue(propertyValue+"");
				}else
				{
					removeSensorsList.add(sensorsInfoBean);
				}
			}
			else 
			{
				removeSensorsList.add(sensorsInfoBean);
			}
			// The check time is also set on sensors dropped for a missing MBean or value, but only
			// the sensors left in the list are saved below.
			sensorsInfoBean.setLastCheck(new Timestamp(now.getTime()));
		}
		sensorsList.removeAll(removeSensorsList);
		wlTuneDAOImpl.insertMBeanPropertyValues(ServerRuntimeService.sessionId, now, ServerRuntimeService.getApplicareServerName(), sensorsList);
		wlTuneDAOImpl.updateLastcheck(sensorsList);

	}
	
		/**
		 * A sensor is due when the current clock minute is strictly after the minute of last check
		 * plus load_interval minutes, with seconds ignored. For example, a last check at 10:03:40
		 * with interval 5 gives 10:08, so 10:08:59 is not due and 10:09:05 is. Paused sensors are
		 * never due, and a missing last check or interval means due now. A non-numeric interval
		 * throws NumberFormatException out of the collection.
		 */
		private boolean canLoadData(SensorsInfoBean sib,long current_time){
			if(sib.isPaused())
				return false;
				
			if(sib.getLastCheck()==null || sib.getLoad_interval()==null){return true;}
			long lastCheck = sib.getLastCheck().getTime();
			int intervals = Integer.parseInt(sib.getLoad_interval()) * MINUTES; 
			long nextLoadTime = lastCheck + intervals;
			
			Calendar sCal = Calendar.getInstance();
			sCal.setTimeInMillis(nextLoadTime);
			sCal.set(Calendar.MILLISECOND, 0);
			sCal.set(Calendar.SECOND, 0);
			long condition = sCal.getTimeInMillis();
			
			sCal.setTimeInMillis(current_time);
			sCal.set(Calendar.MILLISECOND, 0);
			sCal.set(Calendar.SECOND, 0);
			long currentMinute = sCal.getTimeInMillis();
			
			
			
			if(currentMinute > condition){
				return true;
			}
		return false;
			

	}
		
	public static void main(String[] args) {
	}
}
