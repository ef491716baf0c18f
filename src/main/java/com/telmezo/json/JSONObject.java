/*
 * An ordered set of name/value pairs that prints itself as JSON text. Values may be strings,
 * numbers, booleans, null, JSONObject, JSONArray or JSONString.
 */
package com.telmezo.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps entries in a LinkedHashMap, so they print in insertion order. toString joins quoted keys
 * with values rendered by valueToString, which JSONArray also uses; quote escapes keys and string
 * values here and keys in JSONWriter.
 */
public class JSONObject {

	private Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject put(String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("Null key.");
		}
		// A null value removes the key rather than storing it, so get returns null both for an
		// absent key and for one set to null.
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	public Object get(String key) {
		return map.get(key);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// A length above one means an entry already follows the opening brace, so a separator
			// is needed.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
		}
		return sb.append('}').toString();
	}

	static String valueToString(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof JSONString) {
			return ((JSONString) value).toJSONString();
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject
				|| value instanceof JSONArray) {
			return value.toString();
		}
		// Any other type is printed through its toString and quoted as a string.
		return quote(value.toString());
	}

	public static String quote(String string) {
		if (string == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder(string.length() + 2);
		sb.append('"');
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				sb.append('\\').append(c);
				break;
			case '/':
				// Only a slash right after '<' is escaped, so "</" is written as "<\/".
				if (i > 0 && string.charAt(i - 1) == '<') {
					sb.append('\\');
				}
				sb.append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				// Control characters and the two listed ranges become a backslash-u escape padded
				// to four hex digits: char 0x1 gives hex "1", padded to 0001.
				if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
					String hex = Integer.toHexString(c);
					sb.append("\\u").append("0000".substring(hex.length())).append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
