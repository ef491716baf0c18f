/*
 * Contract for supplying the SQL text that finds tuning session ids.
 */
package com.telmezo.reports.dataclass.dao;

/**
 * Interface for data access object representing a Device record.
 *
 */
public interface DeviceDAO {
	public String getTuningSessionQuery() throws DataAccessException;
}
