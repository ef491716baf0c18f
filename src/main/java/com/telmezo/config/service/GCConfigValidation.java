/*
 * Tells whether this JVM writes a garbage collection log that the GC log collector can read:
 * the JVM was started with a GC log option (-Xloggc:, -Xverboselog:, -Xlog:gc) or the gclogfile
 * system property names the log.
 */
package com.telmezo.config.service;

import java.lang.management.ManagementFactory;
import java.util.List;

public class GCConfigValidation {

	/**
	 * @return true when this JVM writes a GC log
	 */
	public static boolean isGCEnabled() {
		if (System.getProperty("gclogfile") != null) {
			return true;
		}
		List<String> args = ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (String arg : args) {
			if (arg.startsWith("-Xloggc:") || arg.startsWith("-Xverboselog:") || arg.startsWith("-Xlog:gc")) {
				return true;
			}
		}
		return false;
	}
}
