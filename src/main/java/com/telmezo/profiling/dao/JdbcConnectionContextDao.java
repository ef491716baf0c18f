/*
 * Persists one JDBC connection reservation, tagged with the server that reported it.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.JdbcConnectionContext;

public interface JdbcConnectionContextDao {

	public void insertConnectionDetails(
			JdbcConnectionContext ds, String serverName);
}
