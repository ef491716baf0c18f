/*
 * Keeps one config string and passes it to a new DeviceDAODerby on every getDeviceDAO call, so
 * callers never share a DAO instance.
 */
package com.telmezo.reports.dataclass.dao;

public class DAOFactoryDerby implements DAOFactory {
	private final String fConfig;
	
	public DAOFactoryDerby(String aDataStoreConfig) {
		// Null is rejected here so that every DAO built later receives a config.
		if (aDataStoreConfig == null) {
			throw new IllegalArgumentException("DataStoreConfig must not be null.");
		}
		fConfig = aDataStoreConfig;
	}
	
	@Override
	public DeviceDAO getDeviceDAO() throws DataAccessException {
		return new DeviceDAODerby(fConfig);
	}
}
