/*
 * Declares storage for SNMP dashboard entries that place a device's OID on a named dashboard, read
 * back as protobuf messages or chart objects, with counts per dashboard or per exact combination.
 */
package com.telmezo.dashboard.charts.dao;

import com.telmezo.dashboard.charts.domain.BaseDashboardChart;
import com.telmezo.dashboard.charts.proto.DashBoardSnmpDeviceProto;

import java.util.List;

public interface DashboardSnmpDao {

	public void insert(long deviceRl, String objectName, String oid, String dashboard);
	public void deleteByRl(long rl);
	public void deleteByDeviceRl(long deviceRl);
	public List<DashBoardSnmpDeviceProto.DashBoardSnmpDevice> getAllDevices();
	public List<BaseDashboardChart> getAll();
	public int getDeviceCount(String dashBoard);
	public int getDeviceCount(long deviceRl, String oid, String dashboard);
}
