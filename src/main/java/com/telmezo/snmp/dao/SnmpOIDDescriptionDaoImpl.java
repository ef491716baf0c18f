/*
 * Keeps one description per OID in snmp_oid_desc. insertOrUpdate first normalises the text, then
 * calls getDescription to choose between an INSERT and an UPDATE. getDescription returns null when
 * the OID has no row.
 */
package com.telmezo.snmp.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SnmpOIDDescriptionDaoImpl extends BaseSpringJDBCDao implements SnmpOIDDescriptionDao{

	public SnmpOIDDescriptionDaoImpl() {
		super();
	}

	@Override
	public void insertOrUpdate(String oid, String description) {
		// A null description is stored as an empty string. Text is trimmed, and text of 500 or
		// more characters is cut to its first 499, so 600 characters become 499.
		if( description == null){
			description = "";
		}
		
		description = description.trim();
		if ( description.length() >= 500 ){
			description = description.substring(0, 499);
		}
		
		String descExists = getDescription(oid);
		if( descExists == null){
			jdbcTemplate
			.update("INSERT into snmp_oid_desc " +
					"(OID, DESCRIPTION ) VALUES " +
					"(?, ?)",
					new Object[] { oid, description });
		}else{
			jdbcTemplate
					.update("UPDATE snmp_oid_desc SET DESCRIPTION = ? WHERE OID = ?",
							new Object[] { description, oid });
		}
	}

	@Override
	public String getDescription(String oid) {
		try{
			
			String desc = (String)jdbcTemplate.queryForObject(
					"select description from snmp_oid_desc where oid = ?",
					new Object[] { oid }, new RowMapper() {

						@Override
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {

							String desc = rs.getString("description");
							return desc;
						}
					});

			return desc;

		}catch (EmptyResultDataAccessException e) {
			return null;
		}
		
	}

}
