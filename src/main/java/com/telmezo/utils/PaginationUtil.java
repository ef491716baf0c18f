/*
 * Builds vendor-specific SQL text fragments: row-window paging, IN lists, date truncation to hour,
 * day or minute text, and case-insensitive substring LIKE filters. Callers append the returned
 * text to their own statements. String values pass through escapeQuotes so embedded quotes are
 * doubled, while column names, prefixes and numbers are inserted as given. The vendor is matched
 * against "Derby", "MySql" and "Oracle"; any other vendor leaves the query unchanged or yields an
 * empty string.
 */
package com.telmezo.utils;

import java.util.List;

public class PaginationUtil {
	public static String getPaginationQuery(String query, String vendor, int startVal, int limitVal)
	{
		// A limit of zero or less means no paging, so the query comes back untouched; vendor must
		// be non-null past this point.
		if (limitVal > 0) {
            if (vendor.equals("Derby")) {
                query += " offset " + startVal + " rows fetch first " + limitVal + " rows only";
            }
            else if (vendor.equals("MySql")) {
                // MySQL takes offset then count, so startVal 20 and limitVal 10 append " limit 20,
                // 10" and return rows 21 to 30.
                query += " limit " + startVal + ", " + limitVal;
            }
            else if (vendor.equals("Oracle")) {
                // The inner select keeps rows with rownum up to startVal+limitVal and stores it as
                // rnum, so the outer filter can drop the first startVal rows; with 20 and 10 that
                // keeps rownum <= 30 and rnum > 20, which is rows 21 to 30.
                query = "SELECT * FROM (SELECT vtable.*, rownum rnum FROM (" + query + ") vtable where rownum <= " + (startVal + limitVal) + ") where rnum > " + startVal;
            }
        }
		return query;
	}

	public static String getInQueryFromStringList(String column, List<String> stringList)
	{
		return getInQueryFromStringList(column, stringList, null);
	}
	
	/**
	 * A null or empty list yields "" so callers can append the result unconditionally. For
	 * example, "and", "id" and [a, o'b] give " and id in ('a','o''b') ".
	 */
	public static String getInQueryFromStringList(String column, List<String> stringList, String prefix)
	{
		String inString = "";
		if(stringList != null && stringList.size() > 0)
		{
			inString = " " + (prefix == null ? "" : prefix + " ") + column + " in (";
			// i only marks the first element so no leading comma is written.
			int i = 0;
			for (String value : stringList) {
				if(i == 0)
				{
					i++;
					inString += "'" + escapeQuotes(value) + "'";
				}
				else	
					inString += ",'" + escapeQuotes(value) + "'";
			}
			inString += ") ";
		}
		return inString;
	}
	
	/**
	 * Works like the string version but writes values unquoted and takes no prefix.
	 */
	public static String getInQueryFromIntegerList(String column, List<Integer> integerList)
	{
		String inString = "";
		if(integerList != null && integerList.size() > 0)
		{
			inString = " " + column + " in (";
			int i = 0;
			for (Integer value : integerList) {
				if(i == 0)
				{
					i++;
					inString += value;
				}
				else	
					inString += "," + value;
			}
			inString += ") ";
		}
		return inString;
	}
	
	/**
	 * function which converts the date column to string
	 * based on level for the given database vendor
	 * 
	 * level :
	 * 
	 * 2 : 1 hour most 
	 * 3 : 1 day most
	 * other : minute most 
	 */
	public static String getDateStringByLevel(int level , String column , String vendor) {

		String query = "";

		// Derby truncates the timestamp's text form: the first 13 characters reach the hour, 10
		// the date and 16 the minute.
		switch (level) {
		case 2:
			if (vendor.equals("Derby")) {
				query = "substr(varchar(" + column + "),1,13)";
			} 
			else if (vendor.equals("Oracle")) {
				query = "TO_CHAR(" + column + ",'yyyy-MM-dd HH24')";
			}
			else if (vendor.equalsIgnoreCase("MySql")) {
				query = "DATE_FORMAT(" + column + ", '%Y-%m-%d %H')";
			}	
			break;
		case 3:
			if (vendor.equals("Derby")) {
				query = "substr(varchar(" + column + "),1,10)";
			} 
			else if (vendor.equals("Oracle")) {
				query = "TO_CHAR(" + column + ",'yyyy-MM-dd')";
			}
			else if (vendor.equalsIgnoreCase("MySql")) {
				query = "DATE_FORMAT(" + column + ", '%Y-%m-%d')";
			}	
			break;
		default:
			if (vendor.equals("Derby")) {
				query = "substr(varchar("+column+"),1,16)";
			} 
			else if (vendor.equals("Oracle")) {
				query = "TO_CHAR("+column+",'yyyy-MM-dd HH24:MI')";
			}
			else if (vendor.equalsIgnoreCase("MySql")) {
				query = "DATE_FORMAT(" + column + ", '%Y-%m-%d %H:%i')";
			}	
			break;
		}
		return query;
	}
	
	public static String getUCaseLikeQuery(String prefix, String column, String search)
	{
		String result = "";
		// An empty or null search yields ""; otherwise both sides are upper-cased, so "ab" on
		// column name with prefix "and" gives "and upper(name) like '%AB%'".
		if(search != null && search.length() > 0)
			result = prefix + " upper(" + column + ") like '%" + escapeQuotes(search.toUpperCase()) + "%'"; 
		return result;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
