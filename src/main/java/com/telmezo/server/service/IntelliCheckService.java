/*
 * Runs one IntelliCheck pass for a server. It logs the start time, end time and elapsed
 * milliseconds around the construction of an IntelliCheck for that server name. Any Throwable,
 * errors included, is caught and logged, so the caller never sees a failure.
 */
package com.telmezo.server.service;

import com.telmezo.detection.IntelliCheck;
import com.telmezo.utils.Log;

public class IntelliCheckService{

	public void runIntelliCheck(String serverName, int monitor_run_count, boolean intelliCheckPermission) {
		try {		
			Log.logMessage("Calling IntelliCheck");
			Log.logMessage("Calling IntelliCheck 2 for server: " + serverName);
			long startTime = System.currentTimeMillis();
			Log.logMessage("IntelliCheck Start: " + System.currentTimeMillis());
			// The check runs in the constructor; the created object is not kept.
			new IntelliCheck(serverName);
			long endTime = System.currentTimeMillis();
			Log.logMessage("IntelliCheck End: " + System.currentTimeMillis());
			long difference = endTime-startTime;
			Log.logMessage("Time taken by IntelliCheck: " + Long.toString(difference));
			monitor_run_count = 0;
			Log.logMessage("IntelliCheck Done");
		}

		catch (Throwable e) {
			Log.error("Failed to run IntelliCheck. ", e);
		}
	}
	
}
