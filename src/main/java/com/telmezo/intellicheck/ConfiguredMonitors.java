/*
 * Supplies the monitor list that IntelliCheckMonitorManager puts into the scheduled monitor job's
 * data.
 */
package com.telmezo.intellicheck;

import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the monitors configured for the server.
 *
 */
class ConfiguredMonitors {

	public static List<BaseIntelliCheckMonitor> getMonitors() {
		List<BaseIntelliCheckMonitor> monitors = new ArrayList<BaseIntelliCheckMonitor>();
		monitors.add(new PacketLossMonitor());
		return monitors;
	}

	
}
