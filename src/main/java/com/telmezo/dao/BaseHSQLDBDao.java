/*
 * Base for DAOs that get a JdbcTemplate bound to the TransactionsDBService data source on
 * construction; setDataSource replaces only the template, not the stored data source field.
 */
package com.telmezo.dao;

import com.telmezo.services.TransactionsDBService;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class BaseHSQLDBDao {
	
	protected JdbcTemplate jdbcTemplate;
	private DataSource dataSource;

	public BaseHSQLDBDao() {
		dataSource = TransactionsDBService.getInstance().getDataSource();
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	
}
