/*
 * Implements the threshold store on the snmp_alert_config table through the inherited
 * jdbcTemplate. Writes match rows on DEVICE_RL together with OID. The three readers share an
 * identical column-to-SnmpAlertConfig mapping, so a column change must be made in all three.
 */
package com.telmezo.snmp.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snmp.proto.SnmpAlertConfigProto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SnmpAlertConfigDaoImpl extends BaseSpringJDBCDao implements SnmpAlertConfigDao {

	@Override
	public void insert(int deviceRl, String type, String oid, String objectName, String lower, String upper) {

		// New thresholds always start with ACTIVE set to 1. The bounds are stored as the strings
		// given.
		jdbcTemplate.update(
				"INSERT INTO snmp_alert_config (DEVICE_RL, TYPE, OID, OBJECT_NAME, LOWER_VALUE, UPPER_VALUE, ACTIVE) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] {deviceRl, type, oid, objectName, lower, upper, 1});
	}

	@Override
	public void update(int deviceRl, String oid, String lower, String upper) {
		// Changes every row matching the device and OID. If no row matches, nothing changes and no
		// error is raised, because the update count is ignored.
		jdbcTemplate.update(
				"update snmp_alert_config set LOWER_VALUE = ?, UPPER_VALUE = ? "
						+"where DEVICE_RL = ?  and OID = ?",
				new Object[] {lower, upper, deviceRl, oid});
	}
	
	@Override
	public void delete(int deviceRl, String oid) {
		// Removes every row for the device and OID. A missing row is silently ignored.
		jdbcTemplate.update(
				"delete from snmp_alert_config "
						+"where DEVICE_RL = ?  and OID = ?",
				new Object[] {deviceRl, oid});
	}
	
	public void updateActiveFlag(int deviceRl, String oid, int active) {
		// The value is stored as given. getAllActive later selects only rows whose value is
		// exactly 1.
		jdbcTemplate.update(
				"update snmp_alert_config set ACTIVE = ? "
						+"where DEVICE_RL = ?  and OID = ?",
				new Object[] {active, deviceRl, oid});
	}

	@Override
	public SnmpAlertConfigProto.SnmpAlertConfig getAlertConfig(long deviceRl, String oid) {

		try {
			// queryForObject expects exactly one row. Zero rows raise
			// EmptyResultDataAccessException, which is turned into null below, while more than one
			// row throws and is not caught.
			SnmpAlertConfigProto.SnmpAlertConfig config = (SnmpAlertConfigProto.SnmpAlertConfig)jdbcTemplate.queryForObject("select * from snmp_alert_config "
					+ "where DEVICE_RL = ? and OID = ?", new Object[] {deviceRl, oid}, 
					new RowMapper() {
				
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnmpAlertConfigProto.SnmpAlertConfig config = SnmpAlertConfigProto.SnmpAlertConfig.newBuilder()
							.setRl(rs.getInt("rl"))
							.setDeviceRl(rs.getInt("device_rl"))
							.setType(rs.getString("type"))
							.setOid(rs.getString("oid"))
							.setObjectName(rs.getString("object_name"))
							.setLower(rs.getString("lower_value"))
							.setUpper(rs.getString("upper_value"))
							.setActive(rs.getInt("active"))
							.build();
							return config;
						}
				
			});
			return config;
		} catch (EmptyResultDataAccessException ex) {
			// Callers must handle null when no threshold exists for the pair.
			return null;
		}
	}
	
	@Override
	public List<SnmpAlertConfigProto.SnmpAlertConfig> getAlertConfigs(long deviceRl) {

		// Returns an empty list when the device has no thresholds, in no particular order.
		List<SnmpAlertConfigProto.SnmpAlertConfig> list = jdbcTemplate
				.query("select * from snmp_alert_config "
						+ "where DEVICE_RL = ?", new Object[] { deviceRl },
						new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {

								SnmpAlertConfigProto.SnmpAlertConfig config = SnmpAlertConfigProto.SnmpAlertConfig
										.newBuilder()
										.setRl(rs.getInt("rl"))
										.setDeviceRl(rs.getInt("device_rl"))
										.setType(rs.getString("type"))
										.setOid(rs.getString("oid"))
										.setObjectName(
												rs.getString("object_name"))
										.setLower(rs.getString("lower_value"))
										.setUpper(rs.getString("upper_value"))
										.setActive(rs.getInt("active"))
										.build();
								return config;
							}

						});

		return list;
	}

	@Override
	public List<SnmpAlertConfigProto.SnmpAlertConfig> getAllActive() {

		List<SnmpAlertConfigProto.SnmpAlertConfig> list = jdbcTemplate
				.query("select * from snmp_alert_config "
						+ "where ACTIVE = 1", new Object[] { },
						new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {

								SnmpAlertConfigProto.SnmpAlertConfig config = SnmpAlertConfigProto.SnmpAlertConfig
										.newBuilder()
										.setRl(rs.getInt("rl"))
										.setDeviceRl(rs.getInt("device_rl"))
										.setType(rs.getString("type"))
										.setOid(rs.getString("oid"))
										.setObjectName(
												rs.getString("object_name"))
										.setLower(rs.getString("lower_value"))
										.setUpper(rs.getString("upper_value"))
										.setActive(rs.getInt("active"))
										.build();
								return config;
							}

						});

		return list;
	}
}
