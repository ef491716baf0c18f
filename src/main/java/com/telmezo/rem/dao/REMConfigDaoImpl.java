/*
 * Implements the filtering and masking configuration storage with Spring's JdbcTemplate over three
 * tables. Filtering IPs and texts are read into maps keyed by row id and are inserted only when
 * the value is not already present. Masked parameters get a generated UUID key, which the insert
 * returns and the delete takes.
 */
package com.telmezo.rem.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class REMConfigDaoImpl extends BaseSpringJDBCDao implements REMConfigDao {

	@Override
	public Map<Integer, String> getFilteringIPAddresses() {
		final Map<Integer, String> map = new HashMap<Integer, String>();

		// The row mapper fills the map as a side effect and returns null, so the list that query
		// builds is discarded and the map is the result. An empty table gives an empty map.
		jdbcTemplate.query(
			    "select id, filteringIP from rem_filtering_ip", new Object[] {  },
			    new RowMapper() {
			        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			            map.put(rs.getInt("id"), rs.getString("filteringIP"));
			            return null;
			        }
			    });	
		return map;
	}

	@Override
	public Map<Integer, String> getFilteringText() {
		final Map<Integer, String> map = new HashMap<Integer, String>();

		jdbcTemplate.query(
			    "select id, filteringText from rem_filtering_text", new Object[] {  },
			    new RowMapper() {
			        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			            map.put(rs.getInt("id"), rs.getString("filteringText"));
			            return null;
			        }
			    });	
		return map;
	}


	@Override
	public List<ParameterToMask> getParameterToMask() {
		
		final String sql = " select id, parameter, server from parameter_to_mask ";	
		
		return jdbcTemplate.query(sql, new Object[] {}  , new RowMapper<ParameterToMask>() {
			
			public ParameterToMask mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new ParameterToMask(rs.getString("id"), rs.getString("parameter"), rs.getString("server"));
			}
		});
		
	}
	
	@Override
	public void insertIP(String ip ) {
		// Counting first keeps a value that is already stored from being inserted again. The
		// insert itself supplies no id column.
		int i = jdbcTemplate.queryForInt("select count(*) from rem_filtering_ip where filteringIP = ? ", new Object[] {ip});
		if(i == 0) {
			jdbcTemplate.update("insert into rem_filtering_ip (filteringIP) values(?)", new Object[] {ip});
		}
	}
	
	@Override
	public void insertText(String text ) {
		int i = jdbcTemplate.queryForInt("select count(*) from rem_filtering_text where filteringText = ? ", new Object[] {text});
		if(i == 0) {
			jdbcTemplate.update("insert into rem_filtering_text (filteringText) values(?)", new Object[] {text});
		}
	}

	@Override
	public void deleteIP(String ip) {
		// Deletes by value, so every row with that address is removed, not a single id.
		jdbcTemplate.update("delete from rem_filtering_ip where filteringIP = ? ", new Object[] {ip});
	}

	@Override
	public void deleteText(String text) {
		jdbcTemplate.update("delete from rem_filtering_text where filteringText = ? ", new Object[] {text});
	}
	
	@Override
	public String insertParameterToMask(String parameter, String server) {
		// The id is created here and returned so the caller can later pass it to
		// deleteParameterToMask.
		String id = getUUID();
		jdbcTemplate.update("insert into parameter_to_mask (id, parameter, server) values (? , ? , ?)", new Object[] {id, parameter, server});
		return id;
	}
	
	@Override
	public void deleteParameterToMask(String id) {
		jdbcTemplate.update("delete from parameter_to_mask where id = ? ", new Object[] {id});
	}

}
