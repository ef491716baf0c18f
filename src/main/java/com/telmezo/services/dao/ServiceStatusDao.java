/*
 * Contract for storing the last run of each background service per server and listing them.
 */
package com.telmezo.services.dao;

import com.telmezo.services.domain.ServiceStatus;
import com.telmezo.services.domain.ServiceStatusDisplay;

import java.util.List;

public interface ServiceStatusDao {
	public void insertOrUpdate(ServiceStatus serviceStatus);
	public List<ServiceStatusDisplay> findAll();
}
