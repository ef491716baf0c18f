/*
 * Reads JMX alert records at or after a given timestamp.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.proto.JMXAlertProto;

import java.util.List;

public interface JmxAlertDao {
	public List<JMXAlertProto.JMXAlert> getAlerts(long timestamp);
}
