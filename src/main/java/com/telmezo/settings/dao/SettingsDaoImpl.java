/*
 * Implements settings storage with Spring JDBC over two tables: settings, keyed by name, and
 * user_settings, keyed by user id and name. Single-value lookups turn an empty result into null
 * instead of an exception. Writes choose between insert and update, or delete then insert, so each
 * key keeps one row.
 */
package com.telmezo.settings.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SettingsDaoImpl extends BaseSpringJDBCDao implements SettingsDao 
{
	public Map<String, String> findSettings() 
	{
		final Map<String, String> map = new HashMap<String, String>();
		// The row mapper is used only for its side effect of putting each row's name and value
		// into the map; the returned null is discarded. If a name repeats, the row read last wins.
		jdbcTemplate.query("select * from settings", new RowMapper()
		{			
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				map.put(rs.getString("name"), rs.getString("value"));
				return null;
			}
		});
		return map;
	}
	
	public String findSettings(String key) 
	{
		try
		{
			// queryForObject expects exactly one row. No row raises
			// EmptyResultDataAccessException, which is turned into null below; more than one row
			// raises a different exception that propagates.
			return (String) jdbcTemplate.queryForObject("select * from settings where name = ?",new Object[] {key}, new RowMapper()
			{			
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return rs.getString("value");
				}
			});	
		}catch(EmptyResultDataAccessException ee)
		{
			return null;
		}		
	}


	/**
	 * Saves each entry separately with its own count check, so within one call some names may be
	 * inserted while others are updated.
	 */
	public void updateSettings(Map<String, String> settings) 
	{
		for(Map.Entry<String, String> e : settings.entrySet())
		{
			this.updateSettings(e.getKey(), e.getValue());
		}		
	}

	public void updateSettings(String key, String value) 
	{
		// The count decides the write. A count of 0 inserts a new row; any other count overwrites
		// the value of the existing rows with that name.
		int i = jdbcTemplate.queryForInt("select count(*) from settings where name = ? ", new Object[]{key});
		if(i == 0)
		{
			// save
			jdbcTemplate.update("insert into settings (name, value) values(?, ?)", new Object[]{key, value});
		}else
		{
			// update
			jdbcTemplate.update("update settings set value = ? where name = ?", new Object[]{value, key});
		}
	}

	public String getUserSettings(String userId, String key)	 
	{
		try{
			return jdbcTemplate.queryForObject("select value from user_settings where user_id = ? and name = ?", new Object[]{userId,key}, String.class);
		}catch(EmptyResultDataAccessException e){
			return null;
		}
	}

	public void saveUserSettings(String userId, String key, String value)
	{
		// Deleting before inserting leaves exactly one row for the user and name, whether or not
		// rows existed before.
		jdbcTemplate.update("delete from user_settings where user_id = ? and name = ?", new Object[]{userId, key});
		jdbcTemplate.update("insert into user_settings(user_id, name, value) values(?,?,?)", new Object[]{userId, key, value});
	}
	
	/**
	 * Uses the same count-then-insert-or-update logic as updateSettings(String, String), against
	 * the same settings table.
	 */
	public void updateEumDetails(String name, String value) 
	{
		int i = jdbcTemplate.queryForInt("select count(*) from settings where name = ? ", new Object[]{name});
		if(i == 0)
		{
			// save
			jdbcTemplate.update("insert into settings (name, value) values(?, ?)", new Object[]{name, value});
		}else
		{
			// update
			jdbcTemplate.update("update settings set value = ? where name = ?", new Object[]{value, name});
		}
	}
	
	/**
	 * Reads one value by name from settings and returns null when no row matches.
	 */
	public String getEumDetails(String name) 	 
	{
		try{
			return jdbcTemplate.queryForObject("select value from settings where name = ? ", new Object[]{name}, String.class);
		}catch(EmptyResultDataAccessException e){
			return null;
		}
	}

}
