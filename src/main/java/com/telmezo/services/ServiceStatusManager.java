/*
 * Records each run's outcome of a background job for this server, writing SUCCESS or FAILED with
 * the job id and server name through the DAO's insert-or-update. ServiceStatusDisplayManager later
 * reads these records to decide each service's displayed state.
 */
package com.telmezo.services;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.services.dao.ServiceStatusDao;
import com.telmezo.services.dao.ServiceStatusDaoImpl;
import com.telmezo.services.domain.ServiceStatus;

public class ServiceStatusManager {
	
	private static String serverName;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ServiceStatusManager instance;
	private ServiceStatusDao serviceStatusDao = new ServiceStatusDaoImpl();
	
	private ServiceStatusManager(){}
	
	public static ServiceStatusManager getInstance() {
		if (instance == null) {
			instance = new ServiceStatusManager();
		}
		return instance;
	}

	/**
	 * No message is set on success.
	 */
	public void executed(String jobId) {
		ServiceStatus serviceStatus = new ServiceStatus();
		serviceStatus.setJobId(jobId);
		serviceStatus.setServer(getServerName());
		serviceStatus.setStatus("SUCCESS");
		serviceStatusDao.insertOrUpdate(serviceStatus);
	}
	
	public void failed(String jobId, String message) {
		ServiceStatus serviceStatus = new ServiceStatus();
		serviceStatus.setJobId(jobId);
		serviceStatus.setServer(getServerName());
		serviceStatus.setStatus("FAILED");
		serviceStatus.setMessage(message);
		serviceStatusDao.insertOrUpdate(serviceStatus);
	}

	/**
	 * The server name is looked up once and kept in a static field; a null result is looked up
	 * again on the next call.
	 */
	private String getServerName() {
		if (serverName == null)
			serverName = ServerRuntimeService.getApplicareServerName();
		return serverName;
	}
	
}
