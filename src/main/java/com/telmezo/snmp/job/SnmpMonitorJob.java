/*
 * Quartz job that polls every SNMP sensor row from the DAO once per run and stores the readings
 * under one timestamp cut down to the whole minute. For each sensor that is not paused, and only
 * while SNMP is authorized, it asks the server's invoker for the sensor's property and copies the
 * first returned value into the bean. Sensors that are paused, unauthorized, have no invoker,
 * return nothing or throw are collected and removed, so only sensors with fresh values are
 * inserted.
 */
package com.telmezo.snmp.job;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.snmp.SnmpInvoker;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.wltune.WLTuneDAOImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SnmpMonitorJob implements Job {
	WLTuneDAOImpl wlTuneDAOImpl = new WLTuneDAOImpl();

	List<SensorsInfoBean> sensorsList;

	Date now;

	/**
	 * Evaluated when this job object is constructed, not on each execute call.
	 */
	boolean snmpAuthorized = Authorization.getInstance().isAuthorizedForSnmp();

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			// Every sensor inserted by this run shares this timestamp, for example 10:15:00.000
			// for a run at 10:15:42.317.
			now = cal.getTime();
			// get Sensor Information list
			List<SensorsInfoBean> removeSensorsList = new ArrayList<SensorsInfoBean>();
			sensorsList = wlTuneDAOImpl.queryForSNMPSensorsInfoBean();
			SnmpInvoker invoker;
			for (SensorsInfoBean infoBean : sensorsList) {
				if (!infoBean.isPaused() && snmpAuthorized) {
					try {
						invoker = SnmpInvokerFactory.getSnmpInvoker(infoBean.getServerName());
						if (invoker != null) {
							invoker.get(infoBean.getPropertyName());
							if (invoker.getValues().size() > 0) {
								infoBean.setPropertyValue(invoker.getValues().get(0).value_str);
								// Skipping to the next sensor here is the only way a bean avoids
								// the removal list below; every other path falls through to it.
								continue;
							}
						}
					} catch (Exception ex) {
						// ignore, the sensor is dropped below
					}
				}
				removeSensorsList.add(infoBean);
			}
			// remove sensors that are paused or returned no value
			sensorsList.removeAll(removeSensorsList);
			wlTuneDAOImpl.insertMBeanPropertyValues(ServerRuntimeService.sessionId, now, sensorsList);
		} catch (Exception e) {
			Log.error("SNMP Monitor job failed : " + e.getMessage());
		}
	}
}
