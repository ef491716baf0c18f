/*
 * Empty start and end hooks taking a type and key.
 */
package com.telmezo.aop.shared;

public class ServerSpecificHooks {
	public static void start(int type, String key) {
		
	}
	
	public static void end(int type, String key) {
		
	}
}
