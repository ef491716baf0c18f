/*
 * Maps primitive type names to wrapper class names. Any other value, including null, is returned
 * unchanged.
 */
package com.telmezo.utils;

public class ApplicareHelper {
	
	public static String primitiveToObject(String val) {
		if ("int".equals(val)) {
			return "java.lang.Integer";
		}
		if ("long".equals(val)) {
			return "java.lang.Long";
		}
		if ("double".equals(val)) {
			return "java.lang.Double";
		}
		if ("float".equals(val)) {
			return "java.lang.Float";
		}
		if ("boolean".equals(val)) {
			return "java.lang.Boolean";
		}
		return val;
	}
}
