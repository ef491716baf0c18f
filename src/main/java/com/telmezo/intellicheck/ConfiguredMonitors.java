/*
 * Supplies the monitor list that IntelliCheckMonitorManager puts into the scheduled monitor job's
 * data.
 */
package com.telmezo.intellicheck;

import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;

import java.util.List;

/**
 * Provides the monitors configured for the server.
 *
 */
class ConfiguredMonitors {

	public static List<BaseIntelliCheckMonitor> getMonitors() {
		return null;
	}

	
}
