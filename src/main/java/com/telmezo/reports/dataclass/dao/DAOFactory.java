/*
 * Abstract factory through which callers obtain a DeviceDAO for one data store.
 */
package com.telmezo.reports.dataclass.dao;

public interface DAOFactory {

	public DeviceDAO getDeviceDAO() throws DataAccessException;
}
