/*
 * Returns the tuning-session query as SQL text with three JDBC placeholders; no connection is
 * opened here.
 */
package com.telmezo.reports.dataclass.dao;

public class DeviceDAOOracle
	implements DeviceDAO
{
	//Constructor
	DeviceDAOOracle(String aConfig) {
	}
	
	/**
	 * find tuning session id
	 * @throws DataAccessException 
	 */
	@Override
	public String getTuningSessionQuery() throws DataAccessException{
	    String sql=null;	
		// Bind the placeholders in this order: tune_id, valid_tuning_session, test_type. The IN
		// subquery yields each matching session once.
		sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=?";
		return sql;
	}
}
