/*
 * Builds one shared DBCP connection pool from the database settings in ApplicareProperties when
 * the class loads, and hands out its DataSource. The constructor tests the pool with one
 * connection. If the value read through getEncrypted fails, it retries with the raw stored value;
 * if that works, it rewrites the value through setEncrypted and flushes it.
 */
package com.telmezo.utils;

import com.telmezo.config.service.ApplicareProperties;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class ServiceLocator 
{	
	private static ServiceLocator instance = new ServiceLocator();
	private DataSource dataSource;
	
	private ServiceLocator() 
	{
		
		BasicDataSource ds = new BasicDataSource();
	    ds.setDriverClassName(ApplicareProperties.get("applicare.dbDriverClass"));
	    ds.setUsername(ApplicareProperties.get("applicare.dbUsername"));
	    ds.setPassword(ApplicareProperties.getEncrypted("applicare.dbPassword"));
	    ds.setUrl(ApplicareProperties.get("applicare.dburl"));
		ds.setValidationQuery(ApplicareProperties.get("applicare.dbTestSQL"));
		
		
	    // At most 10 connections are open at once, up to 5 are kept idle and at least 2 are kept
	    // ready.
	    ds.setMaxActive(10);
	    ds.setMaxIdle(5);
	    ds.setMinIdle(2);
	    ds.setAccessToUnderlyingConnectionAllowed(true);
		
	    dataSource = ds;

		if (getConnection() == false)
		{
			// fall back to the password as stored, unencrypted
			String password = ApplicareProperties.get("applicare.dbPassword");
		    ds.setPassword(password);
		    dataSource = ds;

		    if (getConnection() == true)
		    {
		    	// the plain password works, so store it encrypted
		    	ApplicareProperties.setEncrypted("applicare.dbPassword", password);
		    	ApplicareProperties.flushChanges();
		    }
		}

	}

	public static ServiceLocator getInstance() {
		return instance;
	}
	
	public DataSource getDataSource() { return dataSource; }

	/**
	 * Opens one connection and closes it at once. Only an SQLException counts as failure, and an
	 * error on close is ignored.
	 */
	private boolean getConnection() 
	{
		boolean status = true;
		Connection con = null;
		try 
		{
			con = dataSource.getConnection();
		} 
		catch(SQLException ex) 
		{
			status = false;
		} 
		finally 
		{
			if (con != null)
			{
			    try {con.close();}catch (SQLException e) {}
			}
		}
		return status;
	}
	
}
