/*
 * Turns an array of any component type, primitive or not, into an Object array, and joins the
 * elements of an array into one text, so MBean attribute values that are arrays can be shown.
 */
package com.telmezo.server.helper;

import java.lang.reflect.Array;

public class PrimitiveConversionHelper {

	/**
	 * @param array an array (int[], long[], String[] ...)
	 * @return its elements, primitive ones boxed
	 */
	public static Object[] getArray(Object array) {
		if (array instanceof Object[]) {
			return (Object[]) array;
		}
		int length = Array.getLength(array);
		Object[] result = new Object[length];
		for (int i = 0; i < length; i++) {
			result[i] = Array.get(array, i);
		}
		return result;
	}

	/**
	 * @return the elements' texts separated by sep, for example "1,2,3"
	 */
	public static String join(String sep, Object[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			Object o = array[i];
			if (o != null && o.getClass().isArray()) {
				sb.append("[").append(join(sep, getArray(o))).append("]");
			} else {
				sb.append(o);
			}
		}
		return sb.toString();
	}
}
