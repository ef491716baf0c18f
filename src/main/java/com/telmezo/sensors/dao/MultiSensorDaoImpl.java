/*
 * Reads and writes multi-sensors through the inherited jdbcTemplate. A row in
 * mbean_multi_sensor_name holds the id and name, and rows in mbean_multi_sensor_prop link that id
 * to mbean_prop_identifier rl values. Create and update write the name row first and then rebuild
 * the link rows, while reads join the identifier, property, type and server tables. Temporary
 * value rows are stored under a fresh session UUID that the caller must pass back to delete them.
 * Almost every method logs and swallows exceptions, returning null, or a map that may be
 * incomplete, instead of throwing; the link insert and the update log and rethrow.
 */
package com.telmezo.sensors.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.sensors.domain.MultiSensor;
import com.telmezo.sensors.domain.MultiSensorPropValue;
import com.telmezo.sensors.domain.Sensor;
import com.telmezo.sensors.domain.SingleSensorPropValue;
import com.telmezo.utils.Log;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class MultiSensorDaoImpl extends BaseSpringJDBCDao implements MultiSensorDao {

	@Override
	public String addMultiSensor(final String sensorName, Set<Integer> propertyIds) {
		try {
			// The set is copied into a list because the batch setter reads entries by index.
			final List<Integer> list = new ArrayList<>();
			list.addAll(propertyIds);
			String sensorId = getUUID();
			jdbcTemplate.update("insert into mbean_multi_sensor_name (id, name) values (?, ?)", new Object[] {sensorId, sensorName});

			// insertMultiSensorProps logs and rethrows its own errors, so if the link insert fails
			// the catch below is reached and null is returned.
			insertMultiSensorProps(sensorId, list);
			return sensorId;
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to save MultiSensor data").append(e.getMessage()).toString(), e);
		}
		// Reached only when the id lookup, the name insert or the link insert threw.
		return null;
	}
	
	@Override
	public boolean isMultiSensorNameExists(final String sensorId, final String sensorName) {
		// Example: checking "cpu" while editing sensor X counts rows named "cpu" whose id is not
		// X; any count above zero means the name is taken.
		StringBuilder sql = new StringBuilder("SELECT count(*) FROM mbean_multi_sensor_name where name=? ");
		Object param[] ;
		// When editing, the sensor itself is excluded from the check
		if (sensorId != null) {
			sql.append(" and id != ?");
			// The parameter order must match the placeholders: name first, then id.
			param = new Object[] { sensorName, sensorId};
		} else {
			param = new Object[] {sensorName};
		}
		int count = jdbcTemplate.queryForObject(sql.toString(), param, Integer.class);
		if (count > 0) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public void insertMultiSensorProps(final String sensorId, final List<Integer> list) {
		try {
		// Spring calls setValues once for each index from 0 to getBatchSize()-1, so row i binds
		// sensorId together with list element i.
		jdbcTemplate.batchUpdate(
				"insert into mbean_multi_sensor_prop (multi_sensor_id, mpi_rl) values (?, ?)",
				new BatchPreparedStatementSetter() {

					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						ps.setString(1, sensorId);
						ps.setInt(2, list.get(i));
					}

					@Override
					public int getBatchSize() {
						return list.size();
					}

				});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to insert MultiSensorProps data").append(e.getMessage()).toString(), e);
			throw e;
		}
	}
	
	@Override
	public void deleteMultiSensorProps(final String sensorId) {
		try {
		// Removes every link row for the sensor. A failure is only logged, so callers cannot tell
		// it apart from success.
		jdbcTemplate.update("delete from mbean_multi_sensor_prop WHERE multi_sensor_id = ?", new Object[] {sensorId});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to delete MultiSensorProps data").append(e.getMessage()).toString(), e);
		}
	}
	
	@Override
	public void updateMultiSensor(String sensorId, String sensorName, Set<Integer> propertyIds) {
		try {
			jdbcTemplate.update("update mbean_multi_sensor_name set name=? where id=?", new Object[] {sensorName, sensorId});
			List<Integer> list = new ArrayList<>();
			list.addAll(propertyIds);
			// The delete must run before the insert; otherwise the newly inserted links would be
			// removed as well. Together the two calls replace the whole property set.
			deleteMultiSensorProps(sensorId);
			insertMultiSensorProps(sensorId, list);
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to save MultiSensor data").append(e.getMessage()).toString(), e);
			throw e;
		}
	}
	
	
	@Override
	public List<Sensor> getMultiSensor(String sensorId) {
		try {
			
			// There is one Sensor for each linked identifier. Because SERVER is joined on
			// server_name_id = s.name, identifiers whose server has no SERVER row are left out.
			// Returns null on failure.
			return jdbcTemplate.query("SELECT "
					+ " m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id, m.sensor_name, s.apps, m.paused  "
					+ " FROM mbean_prop_identifier m, runtime_mbean_properties p, runtime_mbean_types t, SERVER s, mbean_multi_sensor_prop msp  "
					+ " WHERE p.RL = m.mbean_prop_rl AND t.rl = p.mbean_type_rl AND m.server_name_id = s.name "
					+ " AND msp.mpi_rl=m.RL AND msp.multi_sensor_id=?", new Object[] {sensorId}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					Sensor s = new Sensor();
					s.setRl(rs.getLong("rl"));
					s.setApps(rs.getString("apps"));
					s.setProperty(rs.getString("property"));
					s.setMbean(rs.getString("mbean_name"));
					s.setMbeanType(rs.getString("mbean_type"));
					s.setServer(rs.getString("server_name_id"));
					s.setSensorName(rs.getString("sensor_name"));
					// paused is true only when the column is exactly "Y"; a null or any other
					// value gives false.
					s.setPaused((rs.getString("paused") != null && rs.getString("paused").equals("Y")));
					return s;
				}
			});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to get MultiSensor data").append(e.getMessage()).toString(), e);
		}
		return null;
	}
	
	
	@Override
	public List<MultiSensor> getAllMultiSensorsName() {
		try {
			// Maps every name row to a MultiSensor holding only its id and name, with no filter.
			return jdbcTemplate.query("SELECT * FROM mbean_multi_sensor_name", new Object[] {}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					MultiSensor s = new MultiSensor();
					s.setId(rs.getString("id"));
					s.setName(rs.getString("name"));
					return s;
				}
			});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to get AllMultiSensorsName data").append(e.getMessage()).toString(), e);
			
		}
		return null;
	}
	
	@Override
	public SingleSensorPropValue getSensorProperty(int mpiId) {
		try {
			final List<SingleSensorPropValue> list = new ArrayList<>();
			// The mapper collects rows into the side list and returns null, so the list that query
			// itself returns is ignored.
			jdbcTemplate.query("SELECT "
					+ " m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id  "
					+ " FROM mbean_prop_identifier m, runtime_mbean_properties p, runtime_mbean_types t  "
					+ " WHERE p.RL = m.mbean_prop_rl AND t.rl = p.mbean_type_rl  "
					+ " AND m.rl=?", new Object[] {mpiId}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					SingleSensorPropValue s = new SingleSensorPropValue();
					s.setMpi_rl(rs.getInt("rl"));
					s.setServer(rs.getString("server_name_id"));
					s.setMbeanType(rs.getString("mbean_type"));
					s.setMbeanName(rs.getString("mbean_name"));
					s.setMbeanProperty(rs.getString("property"));
					list.add(s);
					return null;
				}
			});
			// No identifier with this rl yields null, the same result as a failed query.
			if (list.size() < 1) {
				return null;
			}
			return list.get(0);
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to get MultiSensorPropery data").append(e.getMessage()).toString(), e);
		}
		return null;
	}
	
	@Override
	public Map<Timestamp,SingleSensorPropValue> getSensorPropValue(int mpiId, Timestamp fromDate, Timestamp toDate) {
		try {
			// Keyed by dt, so two rows with the same timestamp keep only the one mapped last. A
			// HashMap keeps no time order.
			final Map<Timestamp,SingleSensorPropValue> valuesByTime = new HashMap<>();
			jdbcTemplate.query("SELECT "
					+ " m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id,  mpv.prop_value,  mpv.dt "
					+ " FROM mbean_prop_identifier m, runtime_mbean_properties p, runtime_mbean_types t, mbean_property_values mpv  "
					+ " WHERE p.RL = m.mbean_prop_rl AND t.rl = p.mbean_type_rl "
					+ " AND mpv.mpi_rl=m.RL "
					+ " AND m.rl=? AND dt>=? AND dt<=?", new Object[] {mpiId, fromDate, toDate}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					rs.getInt("rl");
					SingleSensorPropValue s = new SingleSensorPropValue();
					s.setMpi_rl(rs.getInt("rl"));
					s.setDt(rs.getTimestamp("dt"));
					s.setServer(rs.getString("server_name_id"));
					s.setMbeanType(rs.getString("mbean_type"));
					s.setMbeanName(rs.getString("mbean_name"));
					s.setMbeanProperty(rs.getString("property"));
					s.setMbeanValue(rs.getLong("prop_value"));
					valuesByTime.put(s.getDt(), s);
					return null;
				}
			});
			return valuesByTime;
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to get MultiSensorPropValue data").append(e.getMessage()).toString(), e);
		}
		return null;
	}
	
	@Override
	public String insertMultiSensorPropValueTemp(final String sensorId, final List<MultiSensorPropValue> multiSensorPropValue) {
		// The session is created outside the try; when the batch insert fails, the rows already
		// stored under it are deleted and null is returned instead.
		String session = getUUID();
		try {
			jdbcTemplate.batchUpdate(

				"insert into mbean_multi_sensor_value_temp (sessions, sensorId, dt, "
				+ "server1, mbean_type1, mbean_name1, mbean_prop1, mbean_value1, "
				+ "server2, mbean_type2, mbean_name2, mbean_prop2, mbean_value2, "
				+ "server3, mbean_type3, mbean_name3, mbean_prop3, mbean_value3, "
				+ "server4, mbean_type4, mbean_name4, mbean_prop4, mbean_value4 "
				+ ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ? ,?, ?, ?, ?, ?, ?, ?)",
				new BatchPreparedStatementSetter() {
					
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						// Row count equals the list size, so i is always a valid index into
						// multiSensorPropValue.
						MultiSensorPropValue mSensor = multiSensorPropValue.get(i);
						ps.setString(1, session);
						ps.setString(2, sensorId);
						ps.setTimestamp(3, mSensor.getDt());
						ps.setString(4, mSensor.getServer1());
						ps.setString(5, mSensor.getMbeanType1());
						ps.setString(6, mSensor.getMbeanName1());
						ps.setString(7, mSensor.getMbeanProperty1());
						ps.setLong(8, mSensor.getMbeanValue1());
						
						ps.setString(9, mSensor.getServer2());
						ps.setString(10, mSensor.getMbeanType2());
						ps.setString(11, mSensor.getMbeanName2());
						ps.setString(12, mSensor.getMbeanProperty2());
						ps.setLong(13, mSensor.getMbeanValue2());
						
						ps.setString(14, mSensor.getServer3());
						ps.setString(15, mSensor.getMbeanType3());
						ps.setString(16, mSensor.getMbeanName3());
						ps.setString(17, mSensor.getMbeanProperty3());
						ps.setLong(18, mSensor.getMbeanValue3());
						
						ps.setString(19, mSensor.getServer4());
						ps.setString(20, mSensor.getMbeanType4());
						ps.setString(21, mSensor.getMbeanName4());
						ps.setString(22, mSensor.getMbeanProperty4());
						ps.setLong(23, mSensor.getMbeanValue4());
						
					}
					
					@Override
					public int getBatchSize() {
						return multiSensorPropValue.size();
					}
					
				});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to insert MultiSensorProps data").append(e.getMessage()).toString(), e);
			deletetMultiSensorPropValueTemp(sensorId, session);
			return null;
		}
		return session;
	}

	@Override
	public Map<Integer, Integer> getSensorMPIIDSetWithPos(String sensorId) {
		// Created before the try, so a failed query returns whatever positions were already
		// recorded, or an empty map.
		final Map<Integer, Integer> midMap = new HashMap<>();
		
		try {
			// The ORDER BY fixes the positions: identifiers are numbered by property, then server,
			// then mbean type.
			jdbcTemplate.query("SELECT "
					+ " DISTINCT  m.rl, p.property, m.server_name_id, t.mbean_type "
					+ " FROM mbean_prop_identifier m, runtime_mbean_properties p, runtime_mbean_types t, mbean_multi_sensor_prop msp  "
					+ " WHERE p.RL = m.mbean_prop_rl AND t.rl = p.mbean_type_rl "
					+ " AND msp.mpi_rl=m.RL AND msp.multi_sensor_id=? ORDER BY p.property, m.server_name_id, t.mbean_type", 
					new Object[] {sensorId}, 
					new RowMapper() {

				// 1-based position of each distinct rl in query order
				int pos = 0;
				@Override
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					int rl = rs.getInt("rl");
					// The pos counter belongs to this mapper instance, so numbering restarts at 1
					// on each call. An rl seen again keeps its first position; rows with rl 17, 9,
					// 17 give {17=1, 9=2}.
					if(midMap.get(rl) == null) {
						pos++;
						midMap.put(rl, pos);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(new StringBuilder("Failed to get SensorMPIIDSetWithPos data").append(e.getMessage()).toString(), e);
		}
		return midMap;
	}

	@Override
	public void deletetMultiSensorPropValueTemp(final String sensorId, final String session) {
		try {
			// Matching both sensorId and session removes only one session's rows, so other
			// sessions for the same sensor are kept.
			jdbcTemplate.update("delete from mbean_multi_sensor_value_temp WHERE sensorId = ? and sessions = ?", 
					new Object[] {sensorId, session});
		} catch (Exception e) {
			Log.error(new StringBuilder("Failed to delete MultiSensorPropValueTemp data").append(e.getMessage()).toString(), e);
		}
		
	}



}
