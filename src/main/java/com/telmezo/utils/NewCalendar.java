/*
 * Converts between month-first date strings and epoch milliseconds in the default time zone.
 * Parsing goes through devideDate, which stores month, day and year in static fields that every
 * caller shares. The millis methods then read those fields, so a null or wrong-length input reuses
 * whatever date was parsed last.
 */
package com.telmezo.utils;

import java.util.Calendar;

public class NewCalendar {
	
	/**
	 * The month is stored zero-based, as Calendar expects; the hour, minute, second and millis
	 * fields are never assigned here and stay zero.
	 */
	static int mo = 0;
	static int da = 0;
	static int ye = 0;
	static int ho = 0;
	static int mi= 0;
	static int se=0;
	static int millis=0;
	
	
	/**
	 * Converts a date string into milliseconds since January 1, 1970, 00:00:00 GMT
	 * @param dt such as 10/03/2013 (MM/dd/yyyy)
	 * @return time in milliseconds
	 */
	public static synchronized long getInMillis(String dt) {
		long ms = 0;
		devideDate(dt);
		
		Calendar cal = Calendar.getInstance();
		cal.set(ye, mo,da,ho,mi,se);
		cal.set(Calendar.MILLISECOND, 0);
		ms = cal.getTimeInMillis()+millis;
		return ms;
		
	}
	
	public static String getCurrentDate() {
		String dateStr = "";
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so one is added before single digits get a leading zero:
		// a month value of 2 becomes "03".
		dateStr = dateStr + ((new StringBuilder().append((cal.get(Calendar.MONTH) + 1))
				.toString().length() == 1) ? "0"
				+ (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1));
		dateStr = dateStr + "/"+ (("" + cal.get(Calendar.DATE)).length() == 1 ? "0"
				+ cal.get(Calendar.DATE) : cal.get(Calendar.DATE));
		dateStr = dateStr + "/" + cal.get(Calendar.YEAR);
		return dateStr;
	}

	/* Returns the start of a given day in millisec
	 */
	public static synchronized long getFromInMillis(String dt) {
		long ms = 0;
		
		// A null date skips parsing and keeps the shared fields, which start at zero.
		if(dt !=null){
			devideDate(dt);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.set(cal.DATE, da);
		cal.set(cal.MONTH, mo);
		cal.set(cal.YEAR, ye);
		cal.set(cal.HOUR_OF_DAY,0);
		cal.set(cal.MINUTE, 0);
		cal.set(cal.SECOND, 0);
		cal.set(cal.MILLISECOND, 0);
		ms = cal.getTimeInMillis();
		return ms;
		
	}
	
	/* Returns the end of a given day in millisec
	 */
	public static synchronized long getToInMillis(String dt) {
		long ms = 0;
		
		if(dt !=null){
			devideDate(dt);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.set(cal.DATE, da);
		cal.set(cal.MONTH, mo);
		cal.set(cal.YEAR, ye);
		cal.set(cal.HOUR_OF_DAY,23);
		cal.set(cal.MINUTE, 59);
		cal.set(cal.SECOND, 59);
		cal.set(cal.MILLISECOND, 999);
		ms = cal.getTimeInMillis();
		return ms;
		
	}

	/**
	 * Returns complete date from milliseconds
	 * @param ms
	 * @return String MM-dd-yyyy HH:mm:ss.SSS
	 */
	public static String getCompleteDate(long ms) {
		String dateStr = "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);
		dateStr = dateStr + ((new StringBuilder().append((cal.get(Calendar.MONTH) + 1))
				.toString().length() == 1) ? "0"
				+ (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1));
		dateStr = dateStr + "-"+ (("" + cal.get(Calendar.DATE)).length() == 1 ? "0"
				+ cal.get(Calendar.DATE) : cal.get(Calendar.DATE));
		dateStr = dateStr + "-" + cal.get(Calendar.YEAR);
		dateStr = dateStr + " " + ((new StringBuilder().append(cal.get(Calendar.HOUR_OF_DAY))
			.toString().length() == 1) ? "0"
			+ cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY));
		dateStr = dateStr + ":" + ((new StringBuilder().append(cal.get(Calendar.MINUTE))
				.toString().length() == 1) ? "0"
				+ cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));
		dateStr = dateStr + ":" + ((new StringBuilder().append(cal.get(Calendar.SECOND))
				.toString().length() == 1) ? "0"
				+ cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND));
		// Pads milliseconds to three digits: 5 becomes "005", 45 becomes "045" and 450 stays
		// "450".
		dateStr = dateStr + "." + ((new StringBuilder().append(cal.get(Calendar.MILLISECOND))
				.toString().length() == 1) ? "00"
				+ cal.get(Calendar.MILLISECOND) : 
					(new StringBuilder().append(cal.get(Calendar.MILLISECOND)).toString().length() == 2) ? "0"
					+ cal.get(Calendar.MILLISECOND) : cal.get(Calendar.MILLISECOND));
					
		return dateStr;
	}
	
	
	private static void devideDate(String dt){
		// Only a 10-character string is parsed. It reads fixed positions 0-1, 3-4 and 6-9, so any
		// separator works. Other lengths leave the previous values in place, and non-digits at
		// those positions throw NumberFormatException.
		if(dt.length()==10){
			mo = Integer.parseInt(dt.substring(0, 2))-1;
			da = Integer.parseInt(dt.substring(3, 5));
			ye = Integer.parseInt(dt.substring(6, 10));
			
		}
		
	}
	
	
}
