/*
 * Prints messages and stack traces to standard output only when system property
 * telmezo_show_stack was true at class load.
 */
package com.telmezo.aop.shared;

public class Logger {
	private static String enabled = System.getProperty("telmezo_show_stack");
	public static void log(String str) {
		if ("true".equals(enabled)) {
			System.out.println(str);
		}
	}
	
	public static void log(String str, Throwable e) {
		if ("true".equals(enabled)) {
			System.out.println(str);
			e.printStackTrace();
		}
	}
}
