/*
 * Calls the static startUp and shutdown methods of CustomMBeanManager by reflection, so the class
 * is needed only at run time; if it is absent or a call throws, the error is ignored.
 */
package com.telmezo.startup;

import java.lang.reflect.Method;

public class ServerSpecificStart {

	public static void startup() {
		try {
			Class c = Class.forName("com.telmezo.mbeans.CustomMBeanManager");
			Method method = c.getMethod("startUp");
			method.invoke(null);
		} catch (Exception e) {
			// ignore
		}
	}
	
	public static void shutdown() {
		try {
			Class c = Class.forName("com.telmezo.mbeans.CustomMBeanManager");
			Method method = c.getMethod("shutdown");
			method.invoke(null);
		} catch (Exception e) {
			// ignore
		}
	}
}
