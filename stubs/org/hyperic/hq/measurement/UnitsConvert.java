/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.measurement.UnitsConvert (served by no public
 * registry): turns a raw metric value into a FormattedNumber for the metric's declared units.
 * Byte sizes are scaled to the largest unit that keeps the value at or above one, percentages
 * (stored as fractions) are multiplied by 100, times in milliseconds stay in ms; other units keep
 * the value and use the units name as tag ("none" gives no tag).
 */
package org.hyperic.hq.measurement;

import java.util.Locale;

import org.hyperic.util.units.FormattedNumber;

public class UnitsConvert
{
	private static final String[] BYTE_TAGS = {"B", "KB", "MB", "GB", "TB"};

	public static FormattedNumber convert(double value, String units)
	{
		if(units == null || units.equals("none"))
		{
			return new FormattedNumber(format(value), "");
		}
		if(units.equals("B") || units.equals("KB") || units.equals("MB"))
		{
			int i = units.equals("B") ? 0 : (units.equals("KB") ? 1 : 2);
			while(Math.abs(value) >= 1024 && i < BYTE_TAGS.length - 1)
			{
				value = value / 1024;
				i++;
			}
			return new FormattedNumber(format(value), BYTE_TAGS[i]);
		}
		if(units.equals("percentage"))
		{
			return new FormattedNumber(format(value * 100), "%");
		}
		return new FormattedNumber(format(value), units);
	}

	private static String format(double value)
	{
		if(value == Math.rint(value) && !Double.isInfinite(value))
		{
			return String.valueOf((long)value);
		}
		return String.format(Locale.US, "%.2f", value);
	}
}
