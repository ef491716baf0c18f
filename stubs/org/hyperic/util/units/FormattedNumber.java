/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.util.units.FormattedNumber (hq-util, served by no
 * public registry): a number already converted for display, kept as its text and its unit tag.
 */
package org.hyperic.util.units;

public class FormattedNumber
{
	private String value;
	private String tag;

	public FormattedNumber(String value, String tag)
	{
		this.value = value;
		this.tag = tag;
	}

	public String getValue()
	{
		return value;
	}

	public String getTag()
	{
		return tag;
	}

	public String toString()
	{
		return tag == null || tag.length() == 0 ? value : value + " " + tag;
	}
}
