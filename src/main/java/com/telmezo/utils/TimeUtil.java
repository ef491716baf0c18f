/*
 * Formats a millisecond count as hours, minutes, seconds and milliseconds: 3725500 becomes "1 h 2
 * m 5 s 500 ms". Also lists the time ranges a page offers, each a DateRangeUtil code with its label.
 */
package com.telmezo.utils;

import java.util.ArrayList;
import java.util.List;

public class TimeUtil {

	/**
	 * One selectable time range: key is a DateRangeUtil code, label1 the text shown.
	 */
	public static class TimeRange {
		public String key;
		public String label1;

		public TimeRange(String key, String label1) {
			this.key = key;
			this.label1 = label1;
		}
	}

	private static final List<TimeRange> timeRangeList = new ArrayList<TimeRange>();
	static {
		timeRangeList.add(new TimeRange("15n", "Last 15 minutes"));
		timeRangeList.add(new TimeRange("1h", "Last 1 hour"));
		timeRangeList.add(new TimeRange("2h", "Last 2 hours"));
		timeRangeList.add(new TimeRange("3h", "Last 3 hours"));
		timeRangeList.add(new TimeRange("4h", "Last 4 hours"));
		timeRangeList.add(new TimeRange("8h", "Last 8 hours"));
		timeRangeList.add(new TimeRange("12h", "Last 12 hours"));
		timeRangeList.add(new TimeRange("1d", "Last 1 day"));
		timeRangeList.add(new TimeRange("1w", "Last 1 week"));
		timeRangeList.add(new TimeRange("1m", "Last 1 month"));
	}

	public static Iterable<TimeRange> getTimeRangeList() {
		return timeRangeList;
	}

	/**
	 * Returns time in h m s and ms
	 * 
	 */
	public static String getTime(long t) 
	{
		long amount = 0;
		String text="";
		// Each unit shows when the remainder reaches it, so 1000 gives "1 s 0 ms".
		if (t>=3600000) //hour
		{
			amount = t/3600000;
			t = t % 3600000;
			text = text+amount+" h ";
		}
		if (t>=60000) //min
		{
			amount = t/60000;
			t = t % 60000;
			text = text+amount+" m ";
		}
		if (t>=1000) //sec
		{
			amount = t/1000;
			t = t % 1000;
			text = text+amount+" s ";
		}
		text = text+t+" ms";
		return text;
	}
}
