/*
 * Supplies Derby DeviceDAO objects: the constructor rejects a null config string, and each
 * getDeviceDAO call returns a new DeviceDAODerby built from it.
 */
package com.telmezo.reports.Daos;

public class DAOFactoryDerby implements DAOFactory
{
    private final String fConfig;

    public DAOFactoryDerby(String aDataStoreConfig) {
        if (aDataStoreConfig == null)
            throw new IllegalArgumentException("DataStoreConfig must not be null.");

        fConfig = aDataStoreConfig;
    }
    public DeviceDAO getDeviceDAO() throws DataAccessException {
        return new DeviceDAODerby(fConfig);
    }
}
