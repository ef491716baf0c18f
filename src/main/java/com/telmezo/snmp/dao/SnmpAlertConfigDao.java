/*
 * Stores per-device alert thresholds keyed by deviceRl and OID. It can insert, change the lower
 * and upper bounds, switch the active flag, delete, and read one entry, all entries of a device,
 * or every active entry.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.proto.SnmpAlertConfigProto;

import java.util.List;

public interface SnmpAlertConfigDao {
	public void insert(int deviceRl,
			String type, String oid, String objectName,
			String lower, String upper);
	
	public void update(int deviceRl, 
			String oid, String lower, String upper);
	
	public void updateActiveFlag(int deviceRl, String oid, int active);
	
	public void delete(int deviceRl, String oid);
	
	public SnmpAlertConfigProto.SnmpAlertConfig getAlertConfig(long deviceRl, String oid);
	
	public List<SnmpAlertConfigProto.SnmpAlertConfig> getAlertConfigs(long deviceRl);
	
	public List<SnmpAlertConfigProto.SnmpAlertConfig> getAllActive();
}
