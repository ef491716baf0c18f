/*
 * An ordered sequence of values that prints itself as JSON text.
 */
package com.telmezo.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds values in insertion order and prints them as a bracketed, comma-separated list, each
 * rendered by JSONObject.valueToString so nested objects, arrays and strings come out as JSON; put
 * returns the array for chaining.
 */
public class JSONArray {

	private List<Object> list = new ArrayList<Object>();

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	public Object get(int index) {
		return list.get(index);
	}

	public int length() {
		return list.size();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
