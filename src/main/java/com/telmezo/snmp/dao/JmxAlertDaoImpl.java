/*
 * Reads recent JMX alerts from the recent_alert table through the inherited jdbcTemplate. Each row
 * is turned into a JMXAlert protobuf built field by field.
 */
package com.telmezo.snmp.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snmp.proto.JMXAlertProto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class JmxAlertDaoImpl extends BaseSpringJDBCDao implements JmxAlertDao {

	@Override
	public List<JMXAlertProto.JMXAlert> getAlerts(long timestamp) {
		// The >= includes a row stamped exactly at timestamp, and results come newest first. The
		// column mapping is: obserattri to property, location to server, trival to trigger value.
		List<JMXAlertProto.JMXAlert> list = jdbcTemplate.query("select * from recent_alert where curtime >= ? order by curtime desc",
			new Object[] {timestamp},
			new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					JMXAlertProto.JMXAlert alert = JMXAlertProto.JMXAlert.newBuilder()
				    .setMbeanName(rs.getString("mbeanname"))
				    .setMbeanType(rs.getString("mbeantype"))
				    .setProperty(rs.getString("obserattri"))
				    .setServer(rs.getString("location"))
				    .setTriggerValue(rs.getString("trival"))
					.setTimestamp(rs.getLong("curtime"))
					.build();
					return alert;
				}});

		return list;
	}

}
