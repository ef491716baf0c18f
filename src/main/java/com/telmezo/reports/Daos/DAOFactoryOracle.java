/*
 * Supplies Oracle DeviceDAO objects: the constructor rejects a null config string, and each
 * getDeviceDAO call returns a new DeviceDAOOracle built from it.
 */
package com.telmezo.reports.Daos;

public class DAOFactoryOracle implements DAOFactory
{
    private final String fConfig;

    public DAOFactoryOracle(String aDataStoreConfig) {
        if (aDataStoreConfig == null)
            throw new IllegalArgumentException("DataStoreConfig must not be null.");

        fConfig = aDataStoreConfig;
    }
    public DeviceDAO getDeviceDAO() throws DataAccessException {
        return new DeviceDAOOracle(fConfig);
    }
}
