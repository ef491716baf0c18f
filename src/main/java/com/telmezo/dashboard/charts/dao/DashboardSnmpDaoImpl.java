/*
 * Keeps SNMP dashboard entries in dashboard_snmp_devices and reads them joined with snmp_device on
 * device_rl = rl, so each result also carries the device's category, name, ip, port and community.
 * Both reads run the same join and ordering but map rows differently: getAllDevices builds
 * DashBoardSnmpDevice protobuf messages, and getAll builds SnmpChart objects. Entries are removed
 * singly by their own rl or together by device_rl. The two counts give an entry total for one
 * dashboard or show whether one device and OID already sit on a dashboard.
 */
package com.telmezo.dashboard.charts.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.charts.domain.BaseDashboardChart;
import com.telmezo.dashboard.charts.domain.SnmpChart;
import com.telmezo.dashboard.charts.proto.DashBoardSnmpDeviceProto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class DashboardSnmpDaoImpl extends BaseSpringJDBCDao implements DashboardSnmpDao {

	public void insert(long deviceRl, String objectName, String oid, String dashboard) {
		// The entry's own rl is not supplied here; the reads return it and deleteByRl takes it
		// back.
		jdbcTemplate.update("INSERT INTO dashboard_snmp_devices (device_rl, object_name, oid, dashboard) VALUES (?, ?, ?, ?)",
				new Object [] {deviceRl, objectName, oid, dashboard});
	}

	@Override
	public void deleteByRl(long rl) {
		jdbcTemplate.update("delete from dashboard_snmp_devices where rl = ?",
    			new Object [] {rl} );
	}

	public void deleteByDeviceRl(long deviceRl) {
		// Removes every entry of one device across all dashboards, whereas deleteByRl removes a
		// single entry.
		jdbcTemplate.update("delete from dashboard_snmp_devices where device_rl = ?",
    			new Object [] {deviceRl} );
	}

	/**
	 * Get all devices for each dashboard  and their properties.
	 */
	public List<DashBoardSnmpDeviceProto.DashBoardSnmpDevice> getAllDevices() {
		// The inner join drops entries whose device_rl matches no snmp_device row; since only d.*
		// supplies rl, the mapper's rl is the entry's own key.
		return jdbcTemplate.query("select d.*, s.category, s.name, s.ip, s.port, s.get_community from dashboard_snmp_devices d, snmp_device s where d.device_rl =s.rl" +
				" order by dashboard, name",
				new Object[] {},
        		new RowMapper() {
    				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    					DashBoardSnmpDeviceProto.DashBoardSnmpDevice.Builder device = DashBoardSnmpDeviceProto.DashBoardSnmpDevice.newBuilder()
    							.setCategory(rs.getString("category"))
    							.setName(rs.getString("name"))
    							.setIp(rs.getString("ip"))
    							.setPort(rs.getInt("port"))
    							.setObjectName(rs.getString("object_name"))
    							.setOid(rs.getString("oid"))
    							.setDashboard(rs.getString("dashboard"))
    							.setRl(rs.getInt("rl"))
    							.setDeviceRl(rs.getInt("device_rl"));
    					
    					// Generated protobuf setters reject null with NullPointerException, so the
    					// community is set only when present and otherwise stays unset.
    					if (rs.getString("get_community") != null)
    						device.setCommunity(rs.getString("get_community"));
    					return device.build();
    				}
    			});
	}

	public List<BaseDashboardChart> getAll() {
		// Same join and ordering as getAllDevices, but here the community is passed to the
		// SnmpChart even when it is null.
		return jdbcTemplate.query("select d.*, s.category, s.name, s.ip, s.port, s.get_community from dashboard_snmp_devices d, snmp_device s where d.device_rl =s.rl" +
				" order by dashboard, name",
				new Object[] {},
        		new RowMapper() {
    				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    					SnmpChart device = new SnmpChart();
    					device.setCategory(rs.getString("category"));
    					device.setName(rs.getString("name"));
    					device.setIp(rs.getString("ip"));
    					device.setPort(rs.getInt("port"));
    					device.setCommunity(rs.getString("get_community"));
    					device.setObjectName(rs.getString("object_name"));
    					device.setOid(rs.getString("oid"));
    					device.setDashboard(rs.getString("dashboard"));
    					// The integer rl becomes the string id, e.g. 42 becomes "42".
    					device.setId(rs.getInt("rl") + "");
    					
                        return device;
    				}
    			});
	}

	public int getDeviceCount(String dashboard) {
		// count(*) always yields one row, so a dashboard with no entries gives 0.
		return jdbcTemplate.queryForInt("select count(*) from  dashboard_snmp_devices where dashboard = ?", new Object [] {dashboard});
	}

	/**
	 * Count charts for specific device, oid and dashboard
	 */
	@Override
	public int getDeviceCount(long deviceRl, String oid, String dashboard) {
		// A non-zero result means this exact device, OID and dashboard combination already has an
		// entry.
		return jdbcTemplate.queryForInt("select count(*) from  dashboard_snmp_devices where device_rl = ? and oid = ? and dashboard = ?", new Object [] {deviceRl, oid, dashboard});
	}

}
