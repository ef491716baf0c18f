/*
 * Writes and counts rows of session_info, keyed by a Date session id together with a server name.
 */
package com.telmezo.jvm.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.util.Date;

public class SessionInfoDaoImpl extends BaseSpringJDBCDao {

	private static final String INSERT_SQL = "INSERT INTO session_info (session_id, server_name) VALUES (?, ?)";
	
	public void insert(Date sessionId, String serverName) {
		jdbcTemplate.update(INSERT_SQL, 
				new Object[] {
					sessionId,
				    serverName});
	}

	/**
	 * Returns how many rows match both the id and the server; 0 means that pair has not been
	 * inserted.
	 */
	public int findByKey(Date sessionId, String serverName){
		String sql = "SELECT COUNT(*) FROM session_info s "
				+ "WHERE s.session_id = ? AND s.server_name = ?";
		return jdbcTemplate.queryForInt(sql, new Object[] { sessionId, serverName });
	}

	/**
	 * Counts rows with this session id across all server names.
	 */
	public int findByDate(Date sessionId){
		String sql = "SELECT COUNT(*) FROM session_info s "
				+ "WHERE s.session_id = ?";
		return jdbcTemplate.queryForInt(sql, new Object[] { sessionId });
	}

}
