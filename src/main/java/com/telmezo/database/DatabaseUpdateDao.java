/*
 * Runs one raw SQL statement through the inherited jdbcTemplate and passes any database exception
 * on to the caller.
 */
package com.telmezo.database;

import com.telmezo.dao.BaseSpringJDBCDao;

public class DatabaseUpdateDao extends BaseSpringJDBCDao
{
	public void execute(String sql)
	{
		jdbcTemplate.update(sql);	
	}
}
