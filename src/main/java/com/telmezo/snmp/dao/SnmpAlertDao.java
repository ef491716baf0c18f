/*
 * Records SNMP alerts, reads those at or after a timestamp, and reads a bounded, time-ranged
 * recent list.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.domain.SnmpAlertObject;
import com.telmezo.snmp.proto.SnmpAlertProto;

import java.util.Date;
import java.util.List;

public interface SnmpAlertDao {
	void insert(SnmpAlertProto.SnmpAlert alert);
	
	List<SnmpAlertProto.SnmpAlert> getAlerts(long timestamp);

	List<SnmpAlertObject> getRecentAlerts(Date fromDate, Date toDate, int max);
}
