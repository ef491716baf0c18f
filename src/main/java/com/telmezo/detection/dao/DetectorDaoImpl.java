/*
 * Reads which MBean types and properties are marked persisted from the runtime_mbean tables, and
 * writes domain_info rows, all through the jdbcTemplate inherited from BaseSpringJDBCDao. Each
 * query maps only the first result column to a String and collects the rows into a HashSet, so
 * duplicates collapse and an empty result gives an empty set.
 */
package com.telmezo.detection.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.RowMapper;

public class DetectorDaoImpl extends BaseSpringJDBCDao implements DetectorDao {

	/**
	 * This will provide all the types for those which are persisted in the
	 * Database
	 */
	public Set getAllPersistedTypeSet() {
		Set typeSet = new HashSet();
		// A type is returned only when it is flagged both persisted and existed; distinct already
		// removes repeats before the set does.
		String sql = "Select distinct mbean_type from runtime_mbean_types "+
	            " where persisted=1 and existed=1";
		
		List typeList = jdbcTemplate.query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		typeSet.addAll(typeList);
		return typeSet;
	}

	/**
	 * This will provide all the mbean properties which are persisted for a
	 * MBeanType in the ApplicAre's Database
	 */
	public Set<String> getPersistedMbeanPropertySet(String server_name,
			String mbean_type, String mbean_name) {

		String sql =  "select r.property from runtime_mbean_properties r, " +
        "mbean_prop_persisted m, runtime_mbean_types t " +
        " where r.rl=m.mbean_prop_rl " +
        " and r.mbean_type_rl=t.rl " +
        " and t.mbean_type=? "+
        " and m.mbean_name=? and m.server_name_id=?";

		Set<String> persistedMBeanInfoList = new HashSet<String>();

		// The argument array follows the placeholder order (type, name, server), not the method's
		// parameter order, so reordering it would filter on the wrong columns.
		List<String> list = jdbcTemplate.query(sql, new Object[] {
				mbean_type, mbean_name, server_name}, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		persistedMBeanInfoList.addAll(list);

		return persistedMBeanInfoList;
	}

	public int insertIntoDomainInfo(String ipaddress, String domain_name,
			Object session_id, Object dt, Integer flag, Integer 
			check_points, Integer problem_count) {

		String sql = "insert into domain_info(ipaddress,domain_name,session_id,dt," +
		"flag,check_points,problem_count) values(?,?,?,?,?,?,?) ";
		// update returns the number of rows affected, which is 1 for this single-row insert when
		// it succeeds; the values must stay in the column list's order.
		int rowCount = jdbcTemplate.update(sql, new Object[]{ipaddress,domain_name,session_id,dt,
				flag,check_points,problem_count});
		return rowCount;
	}

	
}
