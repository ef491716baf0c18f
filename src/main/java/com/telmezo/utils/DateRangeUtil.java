/*
 * Turns compact period codes or explicit from/to strings into a two-element array of start and end
 * Date.
 */
package com.telmezo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeUtil {
	public static void main(String[] args) {
		Date[] arr = DateRangeUtil.getDateFromCode("1440n");
		
		for(Date x : arr ){
			System.out.println("** "+x);
		}
	}
	/*
	 * Code suffix 'n' -> in minutes 'h' -> in hours 'd' -> days 'w'-> weeks
	 * 'm'->months 'c'-> custom range "from~to"
	 */
	public static Date[] getDateFromCode(String code) {
		Date[] res = new Date[2];
		// With no code, the range runs from the start of the current minute to now.
		if (code == null || code.length() == 0 || "undefined".equals(code)) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.SECOND, 0);   
			calendar.set(Calendar.MILLISECOND, 0);
			res[0] = calendar.getTime(); 
			res[1] = new Date();
			return res;
		}
		// The last character is the unit and the rest is the amount; "1440n" moves the start back
		// 1440 minutes. A non-numeric amount throws NumberFormatException, and an unknown unit
		// leaves the start at the current minute.
		String type = code.substring(code.length() - 1, code.length());
		String value = code.substring(0, code.length() - 1);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);   
		calendar.set(Calendar.MILLISECOND, 0);
		if (type.equals("d"))
			calendar.add(calendar.DATE, -Integer.parseInt(value));
		if (type.equals("w"))
			calendar.add(calendar.DATE, -(Integer.parseInt(value) * 7));
		if (type.equals("h"))
			calendar.add(calendar.HOUR, -Integer.parseInt(value));
		if (type.equals("n"))
			calendar.add(calendar.MINUTE, -Integer.parseInt(value));
		if (type.equals("m"))
			calendar.add(calendar.MONTH, -Integer.parseInt(value));

		// The value is split at the first ~. Without a ~, substring is called with -1 and throws
		// StringIndexOutOfBoundsException.
		if (type.equals("c")) {
			String from = value.substring(0, value.indexOf("~"));
			String to = value.substring(value.indexOf("~") + 1);

			// A numeric from, as in "1000~2000c", treats both ends as epoch milliseconds. A
			// decimal passes the regex, but Long.parseLong then fails and the fallback below
			// applies.
			if (from.matches("-?\\d+(\\.\\d+)?")) {
				try {
					res[0] = new Date(Long.parseLong(from));
					res[1] = new Date(Long.parseLong(to));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Log.logMessage("Error parsing date string " + value
							+ " type " + type + " From " + from + " To " + to,
							Log.ERROR);
				}
			} else {
				try {
					// Inputs under 11 characters are dates only, and the end is pushed to midnight
					// of the following day so that the whole to day is included.
					if (from.length() < 11) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"MM/dd/yyyy");
						res[0] = dateFormat.parse(from);
						Calendar toCal = Calendar.getInstance();
						toCal.setTime(dateFormat.parse(to));
						toCal.add(Calendar.DATE, 1);
						res[1] = toCal.getTime();
					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm");
						res[0] = dateFormat.parse(from);
						res[1] = dateFormat.parse(to);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.logMessage("Error parsing date string " + value
							+ " type " + type + " From " + from + " To " + to,
							Log.ERROR);
				}
			}
		}
		// Any end still null after a failure falls back: the start to the adjusted calendar time,
		// the end to now.
		if (res[0] == null)
			res[0] = calendar.getTime();
		if (res[1] == null)
			res[1] = new Date();
		return res;
	}

	/**
	 * A parse failure is only printed. The array may then hold null entries, or a start without an
	 * end if only the to string fails.
	 */
	public static Date[] getDateFromCode(String from, String to) {
		Date[] res = new Date[2];

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			res[0] = dateFormat.parse(from);
			res[1] = dateFormat.parse(to);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the current time when the string does not parse.
	 */
	public static Date getDateFromString(String date) {
		Date res = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			res = dateFormat.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
}
