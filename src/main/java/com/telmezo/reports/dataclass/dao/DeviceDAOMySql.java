/*
 * Returns the tuning-session query as SQL text with three JDBC placeholders; no connection is
 * opened here.
 */
package com.telmezo.reports.dataclass.dao;

public class DeviceDAOMySql
	implements DeviceDAO
{
	//Constructor
	DeviceDAOMySql(String aConfig) {
	}
	
	/**
	 * find tuning session id
	 * @throws DataAccessException 
	 */
	@Override
	public String getTuningSessionQuery() throws DataAccessException{
	    String sql=null;	
		// Joins the tables, so a session appears once per matching tune_sessions row. Bind
		// tune_id, valid_tuning_session, test_type in that order.
		sql="select n.session_id from session_info n ,tune_sessions t where  n.session_id=t.session_id and t.tune_id=? and valid_tuning_session=? and  test_type=?";
		return sql;
	}
}
