/*
 * Hands out SnmpInvokers for the devices in snmp_device. The device rows are cached by name, and
 * each call returns a new invoker, so callers on different threads never share results.
 * removeDevice drops a cached row after the device was changed or deleted.
 * createSnmpInvokerToTest builds an invoker for a device that is not (yet) saved.
 */
package com.telmezo.snmp;

import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.utils.Log;

import java.util.concurrent.ConcurrentHashMap;

public class SnmpInvokerFactory {

	private static ConcurrentHashMap<String, Device> devices = new ConcurrentHashMap<String, Device>();

	/**
	 * Invoker for the saved device of this name, null when there is none.
	 */
	public static SnmpInvoker getSnmpInvoker(String deviceName) {
		if (deviceName == null) {
			return null;
		}
		Device device = devices.get(deviceName);
		if (device == null) {
			try {
				SnmpDeviceDao snmpDeviceDao = new SnmpDeviceDaoImpl();
				device = snmpDeviceDao.getDevice(deviceName);
			} catch (Exception e) {
				Log.error("Error reading SNMP device " + deviceName, e);
			}
			if (device == null) {
				return null;
			}
			devices.put(deviceName, device);
		}
		return new SnmpInvoker(device);
	}

	public static SnmpInvoker getSnmpInvoker(Device device) {
		return new SnmpInvoker(device);
	}

	/**
	 * Invoker for a device given on a form, without caching it.
	 */
	public static SnmpInvoker createSnmpInvokerToTest(Device device) {
		return new SnmpInvoker(device);
	}

	public static void removeDevice(String deviceName) {
		if (deviceName != null) {
			devices.remove(deviceName);
		}
	}
}
