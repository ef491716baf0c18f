/*
 * Supplies MySQL DeviceDAO objects: the constructor rejects a null config string, and each
 * getDeviceDAO call returns a new DeviceDAOMySql built from it.
 */
package com.telmezo.reports.Daos;

public class DAOFactoryMySql implements DAOFactory
{
    private final String fConfig;

    public DAOFactoryMySql(String aDataStoreConfig) {
        if (aDataStoreConfig == null)
            throw new IllegalArgumentException("DataStoreConfig must not be null.");

        fConfig = aDataStoreConfig;
    }
    public DeviceDAO getDeviceDAO() throws DataAccessException {
        return new DeviceDAOMySql(fConfig);
    }
}
