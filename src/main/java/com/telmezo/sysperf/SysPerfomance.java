/*
 * Declares two native methods whose bodies come from the "SysPerfomance" library loaded in the
 * static block. A failed load is only logged, so the class still initialises, but calling either
 * method then throws UnsatisfiedLinkError.
 */
package com.telmezo.sysperf;

import com.telmezo.utils.Log;

public class SysPerfomance {
	native public int getCurrentProcessorUtilization();
	native public void delay(int millis) ;
	
	
	static {		
		try {
			System.loadLibrary("SysPerfomance");
			Log.logMessage("SysPerformance Lib Loaded");
		} catch (UnsatisfiedLinkError e) {
			Log.logMessage("Native lib 'SysPerfomance' not found in 'java.library.path': "
					+ System.getProperty("java.library.path"));
			Log.logMessage(e.getLocalizedMessage());
			Log.logMessage(e.getMessage());
		}
	}
}
