/*
 * Builds the status rows shown for background services: one row for each expected service on each
 * running server, combining stored status records with timing rules. Stored records are keyed by
 * "jobId:server" in a map rebuilt on each call, and services with no record get a fresh row.
 */
package com.telmezo.services;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.services.dao.ServiceStatusDao;
import com.telmezo.services.dao.ServiceStatusDaoImpl;
import com.telmezo.services.domain.ServiceStatusDisplay;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceStatusDisplayManager {

	private static ServiceStatusDao serviceStatusDao = new ServiceStatusDaoImpl();
	
	/**
	 * With no record, a timed service is NOT_RUNNING once the server has been up longer than its
	 * interval, and otherwise RUNNING. With a record, FAILED takes precedence, a zero interval is
	 * RUNNING, and a run within the interval is RUNNING. Otherwise it is NOT_RUNNING only if
	 * server uptime exceeds the interval. Example: with a 5-minute interval and the last run 7
	 * minutes ago, a server started 30 minutes ago gives NOT_RUNNING, and one started 3 minutes
	 * ago gives RUNNING.
	 */
	public List<ServiceStatusDisplay> getServiceStatus() {
		List<ServiceStatusDisplay> result = new LinkedList<ServiceStatusDisplay>();
		Map<String, ServiceStatusDisplay> map = getInfoMap();
		for (ServerInfo info : ServerRuntimeService.getInstance().getRunningServers()){
			List<ServiceNames.ServiceInfo> services = ServiceNames.getServices(info.getAgentType());
			for (ServiceNames.ServiceInfo serviceInfo : services) {		
				ServiceStatusDisplay display = map.get(serviceInfo.jobId + ":" + info.getName());
				if (display == null) {
					display = new ServiceStatusDisplay();
					display.setJobId(serviceInfo.jobId);
					display.setServer(info.getName());
					// Minutes become milliseconds, e.g. 5 * 60 * 1000 = 300000, and are added to
					// the server's startup time.
					if(serviceInfo.delayMinutes > 0
							&& info.getStartupTime() + (serviceInfo.delayMinutes * 60 * 1000) < System.currentTimeMillis())
						display.setDisplayStatus(ServiceStatusDisplay.State.NOT_RUNNING.toString());
					else
						display.setDisplayStatus(ServiceStatusDisplay.State.RUNNING.toString());
				} else {
					// "FAILED" is the status ServiceStatusManager.failed writes; a stored record
					// is expected to carry a non-null status.
					if (display.getStatus().equals("FAILED")){
						display.setDisplayStatus(ServiceStatusDisplay.State.FAILED.toString());
					} else {
						if (serviceInfo.delayMinutes == 0) {
							display.setDisplayStatus(ServiceStatusDisplay.State.RUNNING.toString());
						} else {
							if (display.getLastExecuted().getTime() + (serviceInfo.delayMinutes * 60 * 1000) > System.currentTimeMillis()) 
								display.setDisplayStatus(ServiceStatusDisplay.State.RUNNING.toString());
							else
								if (info.getStartupTime() + (serviceInfo.delayMinutes * 60 * 1000) < System.currentTimeMillis()) 
									display.setDisplayStatus(ServiceStatusDisplay.State.NOT_RUNNING.toString());
								else
									display.setDisplayStatus(ServiceStatusDisplay.State.RUNNING.toString());
						}
					}
				}		
				result.add(display);
			}
		}
		return result;
	}
	
    private Map<String, ServiceStatusDisplay> getInfoMap(){
		Map<String, ServiceStatusDisplay> map = new HashMap<String, ServiceStatusDisplay>();
		List<ServiceStatusDisplay> list = serviceStatusDao.findAll();
		for (ServiceStatusDisplay display : list){
			// A later record for the same job and server replaces an earlier one.
			map.put(display.getJobId() + ":" + display.getServer(), display);
		}
		return map;
	}
}
