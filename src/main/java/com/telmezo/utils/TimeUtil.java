/*
 * Formats a millisecond count as hours, minutes, seconds and milliseconds: 3725500 becomes "1 h 2
 * m 5 s 500 ms".
 */
package com.telmezo.utils;

public class TimeUtil {

	/**
	 * Returns time in h m s and ms
	 * 
	 */
	public static String getTime(long t) 
	{
		long i = 0;
		String sb="";
		// Each unit shows only when the remainder is strictly greater than it, so 1000 gives "1000
		// ms".
		if (t>3600000) //hour
		{
			i = t/3600000;
			t = t % 3600000;
			sb = sb+i+" h ";
		}
		if (t>60000) //min
		{
			i = t/60000;
			t = t % 60000;
			sb = sb+i+" m ";
		}
		if (t>1000) //sec
		{
			i = t/1000;
			t = t % 1000;
			sb = sb+i+" s ";
		}
		sb = sb+t+" ms";
		return sb;
	}
}
