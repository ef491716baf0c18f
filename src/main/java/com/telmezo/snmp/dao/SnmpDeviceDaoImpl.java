/*
 * Reads and writes SNMP device rows in the snmp_device table through the inherited jdbcTemplate,
 * turning each row into a Device built with Device.Builder. The three read methods share the same
 * column mapping, and every read runs the stored auth and priv passwords through decrypt. Insert
 * runs them through encrypt, so rows written here hold only the Encrypter form of those passwords.
 * Delete removes dashboard_snmp_devices references before removing the device row itself.
 */
package com.telmezo.snmp.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SnmpDeviceDaoImpl extends BaseSpringJDBCDao implements
		SnmpDeviceDao {

	public SnmpDeviceDaoImpl() {
		super();
	}

	// get all devices list to configure and show on dashboard
	public List<Device> getDevices() {

		// Returns every device sorted by category and then by name, and an empty table gives an
		// empty list. The row mapper below is repeated in both getDevice methods, so a column
		// change must be made in all three.
		List<Device> list = jdbcTemplate.query(
				"select * from snmp_device order by category, name",
				new Object[] {}, new RowMapper() {

					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {

						// Port and rl are read with getInt, so a NULL in either column becomes 0
						// on the Device.
						Device.Builder builder = Device.newBuilder()
								.setCategory(rs.getString("category"))
								.setName(rs.getString("name"))
								.setIp(rs.getString("ip"))
								.setPort(rs.getInt("port"))
								.setMibOrganization(rs.getString("mib_organization"))
								.setMibName(rs.getString("mib_name"))
								.setRl(rs.getInt("rl"));
						
						// Optional columns are set on the builder only when they are non-null, and
						// the Device field stays unset otherwise.
						if( rs.getString("get_community")!= null){
							builder.setCommunity(rs.getString("get_community"));
						}
						
						//Version 3 fields
						if( rs.getString("SNMP_VERSION") != null){
							builder.setSnmpVersion(rs.getString("SNMP_VERSION"));
						}else{
							// Rows with no SNMP_VERSION are treated as version 2c, so every mapped
							// Device carries a version.
							builder.setSnmpVersion("2c");
						}
						
						if( rs.getString("AUTH_USERNAME") != null){
							builder.setAuthUsername(rs.getString("AUTH_USERNAME"));
						}
						
						// The stored value is in the form produced by encrypt during insert,
						// and decrypt turns it back into plain text.
						String authPassword = decrypt(rs.getString("AUTH_PASSWORD"));
						if( authPassword != null){
							builder.setAuthPassword(authPassword);
						}
						
						if( rs.getString("AUTH_PROTOCOL") != null){
							builder.setAuthProtocol(rs.getString("AUTH_PROTOCOL"));
						}
						
						if( rs.getString("PRIV_PROTOCOL") != null){
							builder.setPrivProtocol(rs.getString("PRIV_PROTOCOL"));
						}
						
						String privPassword = decrypt(rs.getString("PRIV_PASSWORD"));
						if( privPassword != null){
							builder.setPrivPassword(privPassword);
						}
						
						Device device = builder.build();
						return device;
					}

				});

		return list;
	}

	// insert specific device data
	public void insert(Device device) {
		// Writes a new row with thirteen bound columns, and rl is not part of the column list.
		// Both passwords pass through encrypt, so an empty or blank password is stored as NULL,
		// and NULL is also stored when encryption fails.
		jdbcTemplate
				.update("INSERT into snmp_device " +
						"(CATEGORY, NAME, IP, PORT, GET_COMMUNITY, MIB_ORGANIZATION, MIB_NAME, SNMP_VERSION, AUTH_USERNAME, AUTH_PASSWORD, AUTH_PROTOCOL, PRIV_PROTOCOL, PRIV_PASSWORD ) VALUES " +
						"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { device.getCategory(),
								device.getName(), device.getIp(),
								device.getPort(), device.getCommunity(),
								device.getMibOrganization(),
								device.getMibName(),
								device.getSnmpVersion(),
								device.getAuthUsername(),
								encrypt(device.getAuthPassword()),
								device.getAuthProtocol( ),
								device.getPrivProtocol( ),
								encrypt(device.getPrivPassword())
							});
	}

	// update the device of this name; returns the number of rows changed
	public int updateDevice(Device device) {
		// Passwords go through encrypt as in insert.
		return jdbcTemplate
				.update("UPDATE snmp_device SET CATEGORY = ?, IP = ?, PORT = ?, GET_COMMUNITY = ?, MIB_ORGANIZATION = ?, MIB_NAME = ?, " +
						"SNMP_VERSION = ?, AUTH_USERNAME = ?, AUTH_PASSWORD = ?, AUTH_PROTOCOL = ?, PRIV_PROTOCOL = ?, PRIV_PASSWORD = ? WHERE NAME = ?",
						new Object[] { device.getCategory(),
								device.getIp(),
								device.getPort(), device.getCommunity(),
								device.getMibOrganization(),
								device.getMibName(),
								device.getSnmpVersion(),
								device.getAuthUsername(),
								encrypt(device.getAuthPassword()),
								device.getAuthProtocol( ),
								device.getPrivProtocol( ),
								encrypt(device.getPrivPassword()),
								device.getName()
							});
	}

	// delete device and its dashboard references from db
	public void delete(String name) {
		// References are removed first because the subquery finds their rl through the snmp_device
		// row. Deleting the device first would leave the subquery empty and the references in
		// place. Both statements match on name, so every device with that name is removed.
		jdbcTemplate
				.update("delete from dashboard_snmp_devices where device_rl in (select rl from snmp_device where name = ? )",
						new Object[] { name });

		jdbcTemplate.update("delete from snmp_device where name = ?",
				new Object[] { name });
	}

	// get one specific device detail
	public Device getDevice(String deviceName) {
		try {
			// queryForObject expects exactly one row. The catch below turns no match into a null
			// return, while more than one match still throws.
			Device snmpDevice = (Device) jdbcTemplate.queryForObject(
					"select * from snmp_device where name = ?",
					new Object[] { deviceName }, new RowMapper() {

						@Override
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {

							Device.Builder builder = Device.newBuilder()
									.setCategory(rs.getString("category"))
									.setName(rs.getString("name"))
									.setIp(rs.getString("ip"))
									.setPort(rs.getInt("port"))
									.setMibOrganization(rs.getString("mib_organization"))
									.setMibName(rs.getString("mib_name"))
									.setRl(rs.getInt("rl"));

							if (rs.getString("get_community") != null) {
								builder.setCommunity(rs
										.getString("get_community"));
							}
							
							//SnmpVersion3 Fields
							if( rs.getString("SNMP_VERSION") != null){
								builder.setSnmpVersion(rs.getString("SNMP_VERSION"));
							}else{
								builder.setSnmpVersion("2c");
							}
							
							if( rs.getString("AUTH_USERNAME") != null){
								builder.setAuthUsername(rs.getString("AUTH_USERNAME"));
							}
							
							String authPassword = decrypt(rs.getString("AUTH_PASSWORD"));
							if( authPassword != null){
								builder.setAuthPassword(authPassword);
							}
							
							if( rs.getString("AUTH_PROTOCOL") != null){
								builder.setAuthProtocol(rs.getString("AUTH_PROTOCOL"));
							}
							
							if( rs.getString("PRIV_PROTOCOL") != null){
								builder.setPrivProtocol(rs.getString("PRIV_PROTOCOL"));
							}
							
							String privPassword = decrypt(rs.getString("PRIV_PASSWORD"));
							if( privPassword != null){
								builder.setPrivPassword(privPassword);
							}

							Device device = builder.build();
							return device;
						}
					});

			return snmpDevice;

		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	// get one specific device detail
	public Device getDevice(long deviceRl) {
		// Unlike the lookup by name, this lookup does not catch a missing row, so
		// EmptyResultDataAccessException reaches the caller instead of null.
		Device snmpDevice = (Device) jdbcTemplate.queryForObject(
				"select * from snmp_device where rl = ?",
				new Object[] { deviceRl }, new RowMapper() {

					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {

						Device.Builder builder = Device.newBuilder()
								.setCategory(rs.getString("category"))
								.setName(rs.getString("name"))
								.setIp(rs.getString("ip"))
								.setPort(rs.getInt("port"))
								.setMibOrganization(rs.getString("mib_organization"))
								.setMibName(rs.getString("mib_name"))
								.setRl(rs.getInt("rl"));

						if (rs.getString("get_community") != null) {
							builder.setCommunity(rs.getString("get_community"));
						}
						
						// SnmpVersion 3 fields
						if( rs.getString("SNMP_VERSION") != null){
							builder.setSnmpVersion(rs.getString("SNMP_VERSION"));
						}else{
							builder.setSnmpVersion("2c");
						}
						
						if( rs.getString("AUTH_USERNAME") != null){
							builder.setAuthUsername(rs.getString("AUTH_USERNAME"));
						}
						
						String authPassword = decrypt(rs.getString("AUTH_PASSWORD"));
						if( authPassword != null){
							builder.setAuthPassword(authPassword);
						}
						
						if( rs.getString("AUTH_PROTOCOL") != null){
							builder.setAuthProtocol(rs.getString("AUTH_PROTOCOL"));
						}
						
						if( rs.getString("PRIV_PROTOCOL") != null){
							builder.setPrivProtocol(rs.getString("PRIV_PROTOCOL"));
						}
						
						String privPassword = decrypt(rs.getString("PRIV_PASSWORD"));
						if( privPassword != null){
							builder.setPrivPassword(privPassword);
						}
						
						Device device = builder.build();
						return device;
					}
				});

		return snmpDevice;
	}

	/**
	 * Returns null for null, empty or whitespace-only input, so no ciphertext is stored for a
	 * missing password; for example, "  " becomes null. Any Encrypter failure is logged at level 3
	 * with its stack trace and also gives null.
	 */
	private String encrypt(String str) {
		if ( str == null || str.trim().length() == 0) {
			return null;
		}
		
		try {
			return Encrypter.encryptString(str);
		} catch (Exception e) {
			Log.logMessage("Password encryption error. " +e.getMessage(), Log.ERROR);
			Log.printStacktrace ( e );
		}
		return null;
	}

	/**
	 * Only null skips Decrypter, so an empty string is still passed to it. On failure the error is
	 * logged at level 3 and null is returned in place of the password.
	 */
	private String decrypt(String str) {
		if( str == null){
			return null;
		}
		
		try {
			return Decrypter.decryptString(str);
		} catch (Exception e) {
			Log.logMessage("Password decryption error. " +e.getMessage(), Log.ERROR);
			Log.printStacktrace ( e );
		}
		return null;
	}
}
