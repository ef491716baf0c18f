/*
 * Builds vendor-dependent SQL fragments. The date helpers branch on the applicare.dbVendor
 * property, and the IN-list helpers emit one ? placeholder per bound value.
 */
package com.telmezo.utils;

import com.telmezo.config.service.ApplicareProperties;

public class DBUtils {

	/**
	 * Returns the input unchanged for MySql or Oracle, and null for Derby, any other vendor, or a
	 * null input. The property must be set, since equalsIgnoreCase is called on it.
	 */
	public String prepareDateString(String prefix, String date) {
		String prepared = null;

		String dbVendor = ApplicareProperties.get("applicare.dbVendor");

		if (date != null) {
			if (dbVendor.equalsIgnoreCase("MySql")) {
				prepared = "" + date + "";
			} else if (dbVendor.equalsIgnoreCase("Oracle")) {
				prepared = "" + date + "";
			} else if (dbVendor.equalsIgnoreCase("Derby")) {
			}

		}
		return prepared;
	}

	/**
	 * Same as the two-argument form, except that Derby also gets the input back.
	 */
	public String prepareDateString(String date) {
		String prepared = null;

		String dbVendor = ApplicareProperties.get("applicare.dbVendor");

		if (date != null) {
			if (dbVendor.equalsIgnoreCase("MySql")) {
				prepared = "" + date + "";
			} else if (dbVendor.equalsIgnoreCase("Oracle")) {
				prepared = "" + date + "";
			} else if (dbVendor.equalsIgnoreCase("Derby")) {
				prepared = "" + date + "";
			}

		}
		return prepared;
	}

	/**
	 * An unrecognised vendor yields an empty string rather than the input.
	 */
	public String dateString(String date) {
		String dbVendor = ApplicareProperties.get("applicare.dbVendor");
		String str = "";
		if (dbVendor.equalsIgnoreCase("MySql")) {
			str = date;
		} else if (dbVendor.equalsIgnoreCase("Oracle")) {
			str = date;
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			str = date;
		}
		return str;

	}

	/**
	 * Example: size 3 gives "(?,?,?)". Zero or a negative size gives the literal ('nothing'), so
	 * the IN clause still has a value.
	 */
	public String prepareInString(int size) {
		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = inString + "," + "?";
			}
			inString = inString + ")";
			return inString;
		} else
			return inString;
	}

	/**
	 * Example: var "d" and size 2 give "(d=?or d=?)". Zero or less gives a single space.
	 */
	public String prepareInStringForDates(String var, int size) {
		String inString = " ";
		if (size > 0) {
			inString = "(" + var + "=?";

			for (int i = 1; i < size; i++) {
				inString = inString + "or " + var + "=?";
			}
			inString = inString + ")";
			return inString;
		} else
			return inString;
	}

	public static void main(String args[]) {

	}
}
