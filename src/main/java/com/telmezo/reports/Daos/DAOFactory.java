package com.telmezo.reports.Daos;

/**
 *  This class is factory to generate all classes 
 */

public interface DAOFactory {

	/*
	 * Get the DAO that builds the queries for charts and reports.
	 * 
	 * @throws DataAccessException if some error occurs in datastore.
	 */
	public DeviceDAO getDeviceDAO() throws DataAccessException;
};
