/*
 * Persists SNMP devices: insert, delete by name, list all, and look one up by name or deviceRl.
 */
package com.telmezo.snmp.dao;

import com.telmezo.snmp.proto.DeviceProto;

import java.util.List;

public interface SnmpDeviceDao {

	void insert(DeviceProto.Device device);

	void delete(String name);

	List<DeviceProto.Device> getDevices();
	
	DeviceProto.Device getDevice(String name);

	DeviceProto.Device getDevice(long deviceRl);

	int updateDevice(DeviceProto.Device device);
}
