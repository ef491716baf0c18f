/*
 * Converts between text and java.sql.Timestamp at whole-second precision, using the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package com.telmezo.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateParserUtil {

	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Strings of 18 or fewer trimmed characters return null without parsing, since the full
	 * pattern is 19 characters long. Parse failures are logged and also give null.
	 */
	public Timestamp parseTimestampString(String timeStampString){
		Timestamp timestamp = null;
		if(timeStampString != null && timeStampString.trim().length() > 18){
			try {
				timestamp = new Timestamp(sdf1.parse(timeStampString).getTime());
			}catch (ParseException e2){
				Log.logInternalMessage("Exception in parsing string session_id " + timeStampString + " " + e2.getMessage(), Log.ERROR);
			}catch(Exception e){
				Log.logInternalMessage("Exception in parsing string session_id " + timeStampString + " " + e.getMessage(), Log.ERROR);
			}
		}
		return timestamp;
	}

	/**
	 * Drops milliseconds. Timestamp.toString appends a fraction such as .5, which the pattern
	 * stops before, so 1500 ms comes back as 1000 ms. A parse failure returns null.
	 */
	public Timestamp getTimestamp(long timeinmills){
	    Timestamp finaltimestamp = null;
		Timestamp timestamp = new Timestamp(timeinmills);
		String timestampText = timestamp.toString();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    try {
			finaltimestamp = new Timestamp(sdf1.parse(timestampText).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return finaltimestamp;
	}
	
}
