/*
 * Formats a byte count for people: below 1024 as "N B", above that with one decimal and the
 * binary unit (KB, MB, GB, TB, PB, EB), for example 1536 -> "1.5 KB".
 */
package com.telmezo.utils;

public class UnitConvertionUtil {

	public static String humanReadableByteCount(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		char unit = "KMGTPE".charAt(exp - 1);
		return String.format("%.1f %sB", bytes / Math.pow(1024, exp), unit);
	}
}
