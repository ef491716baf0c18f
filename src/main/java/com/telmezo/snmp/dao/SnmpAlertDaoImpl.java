/*
 * Stores SNMP alerts in the snmp_alert table through the inherited jdbcTemplate. There are two
 * read shapes: SnmpAlert protobufs for everything at or after a timestamp, and SnmpAlertObject
 * beans for a time window capped at a maximum count. Trigger times are epoch-millisecond longs
 * throughout.
 */
package com.telmezo.snmp.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snmp.domain.SnmpAlertObject;
import com.telmezo.snmp.proto.SnmpAlertProto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class SnmpAlertDaoImpl extends BaseSpringJDBCDao implements SnmpAlertDao {

	public void insert(SnmpAlertProto.SnmpAlert alert) {

		// The trigger type is stored as the enum's text. getAlerts turns it back with valueOf, so
		// the stored text must match an enum constant name.
		jdbcTemplate.update(
				"INSERT INTO snmp_alert (CATEGORY,NAME,OID,OBJECT_NAME,TRIGGER_TYPE,TRIGGER_VALUE,TRIGGER_TIME) " +
				" VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] {	alert.getDeviceCategory(), alert.getDeviceName(), alert.getOid(), alert.getObjectName(),
								alert.getTriggerType().toString(), alert.getTriggerValue(), alert.getTimestamp()});
	}

	@Override
	public List<SnmpAlertProto.SnmpAlert> getAlerts(long timestamp) {

		// The >= makes the lower bound inclusive, and results come newest first.
		List<SnmpAlertProto.SnmpAlert> list = jdbcTemplate.query("select * from snmp_alert " +
				"where trigger_time >= ? order by trigger_time desc",
			new Object[] {timestamp},
			new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					SnmpAlertProto.SnmpAlert alert = SnmpAlertProto.SnmpAlert.newBuilder()
					.setDeviceCategory(rs.getString("category"))
					.setDeviceName(rs.getString("name"))
					.setOid(rs.getString("oid"))
					.setObjectName(rs.getString("object_name"))
					.setTriggerType(SnmpAlertProto.TriggerType.valueOf(rs.getString("trigger_type")))
					.setTriggerValue(rs.getString("trigger_value"))
					.setTimestamp(rs.getLong("trigger_time"))
					.build();
					return alert;
				}});

		return list;
	}
	
	@Override
	public List<SnmpAlertObject> getRecentAlerts(Date fromDate, Date toDate, final int max) {

		// The window is half-open: with from at 1000 and to at 2000, a row at 1000 is included and
		// a row at 2000 is not. The Dates are converted to milliseconds to match the stored longs.
		List<SnmpAlertObject> list = jdbcTemplate.query("select * from snmp_alert " +
				"where trigger_time >= ? and trigger_time < ? order by trigger_time desc",
			new Object[] {fromDate.getTime(), toDate.getTime()},
			new RowMapper() {

				// rowNum counts from zero, so with max 3 only rows 0, 1 and 2, the newest three,
				// become objects. A max of 0 or less yields an empty result. The oid column is not
				// copied into the bean.
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					// rows beyond the limit are mapped to null and dropped below
					if (rowNum >= max)
						return null;

					SnmpAlertObject alert = new SnmpAlertObject();
					alert.setDeviceCategory(rs.getString("category"));
					alert.setDeviceName(rs.getString("name"));
					alert.setObjectName(rs.getString("object_name"));
					alert.setTriggerType(rs.getString("trigger_type"));
					alert.setTriggerValue(rs.getString("trigger_value"));
					alert.setTriggerTime(rs.getLong("trigger_time"));
					return alert;
				}});

		// The copy keeps the newest-first order of the query.
		List<SnmpAlertObject> result = new LinkedList<SnmpAlertObject>();
		for (SnmpAlertObject object: list) {
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}
}
