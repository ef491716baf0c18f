/*
 * Keeps one config string and passes it to a new DeviceDAOMySql on every getDeviceDAO call, so
 * callers never share a DAO instance.
 */
package com.telmezo.reports.dataclass.dao;

public class DAOFactoryMySql implements DAOFactory {
	private final String fConfig;
	
	public DAOFactoryMySql(String aDataStoreConfig) {
		// Null is rejected here so that every DAO built later receives a config.
		if (aDataStoreConfig == null) {
			throw new IllegalArgumentException("DataStoreConfig must not be null.");
		}
		fConfig = aDataStoreConfig;
	}
	
	@Override
	public DeviceDAO getDeviceDAO() throws DataAccessException {
		return new DeviceDAOMySql(fConfig);
	}
}
